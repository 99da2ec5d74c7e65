package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetBookMarkService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return null;
    }
}
