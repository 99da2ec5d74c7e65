/*
 * Hands the list in WidgetStationStackView a RouteListViewsFactory, built from the application
 * context and the adapter intent that carries the widget id.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.station.RouteListViewsFactory;

/**
 * 스택뷰 위젯 리스트 서비스.
 *
 */
public class WidgetStationStackViewService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new RouteListViewsFactory(this.getApplicationContext(), intent);
	}

}
