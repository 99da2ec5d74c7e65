/*
 * Supplies the rows of the favourites widget. onGetViewFactory returns a fresh BookMarkFactory
 * over the application context; the factory loads every favourite from RouteDatabase in
 * onDataSetChanged and turns each into a row whose tap fills WidgetBookMark's ACTION_LIST5
 * template with that favourite's route.
 */
package com.bravitra.agplove53.y2014.gangneungbus.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.gangneungbus.R;

import database.RouteDatabase;

import model.RouteInfo;

import java.util.ArrayList;

public class WidgetBookMarkService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new BookMarkFactory(this.getApplicationContext());
    }

    /**
     * Rows of the favourites widget: the name typed for each favourite and its route number. A
     * favourite holds the whole route record in parent, which a row tap hands to RouteRealMain.
     */
    public static class BookMarkFactory implements RemoteViewsFactory {

        public Context context;
        /**
         * Empty until the first onDataSetChanged, so getCount is 0 before then.
         */
        public ArrayList<RouteInfo> favorites = new ArrayList<RouteInfo>();

        public BookMarkFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Runs on a binder thread, so the database is read here directly.
            this.favorites = RouteDatabase.getInstance(this.context).getFavorites();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return this.favorites.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // position lies below getCount. The title is the name given to the favourite, while
            // the route number comes from the stored route record.
            RouteInfo favorite = this.favorites.get(position);

            RemoteViews row = new RemoteViews(this.context.getPackageName(), R.layout.adapter_widget_bookmark);
            row.setTextViewText(R.id.tvTitle, favorite.description);
            row.setTextViewText(R.id.tvRouteNumber, favorite.parent.routeNumber);

            // Filled into WidgetBookMark's ACTION_LIST5 template.
            Bundle extras = new Bundle();
            extras.putParcelable("VO", favorite.parent);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("bundle", extras);
            // Attached to LLBody, so a tap anywhere on the row body sends this fill-in merged into
            // the template.
            row.setOnClickFillInIntent(R.id.LLBody, fillInIntent);

            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions and declared unstable, because after a reload the same
            // position can hold another favourite.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
