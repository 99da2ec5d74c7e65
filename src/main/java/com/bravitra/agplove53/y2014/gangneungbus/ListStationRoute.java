package com.bravitra.agplove53.y2014.gangneungbus;

import base.BaseActivity;
import model.RouteInfo;

public class ListStationRoute extends BaseActivity {
    public RouteInfo resultInfo = new RouteInfo();

    public void selectRoute(RouteInfo route, boolean alarm) {
    }
}
