/*
 * Feeds the list in WidgetStationThree with a StationWidgetFactory made from the application
 * context and the intent holding the widget id.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.station.StationWidgetFactory;

public class WidgetStationThreeService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StationWidgetFactory(this.getApplicationContext(), intent);
	}

}
