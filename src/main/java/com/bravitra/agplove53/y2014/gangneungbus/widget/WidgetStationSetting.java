package com.bravitra.agplove53.y2014.gangneungbus.widget;

import base.BaseActivity;

public class WidgetStationSetting extends BaseActivity {
}
