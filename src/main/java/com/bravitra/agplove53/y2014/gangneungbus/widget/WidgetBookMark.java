package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.appwidget.AppWidgetProvider;

public class WidgetBookMark extends AppWidgetProvider {
}
