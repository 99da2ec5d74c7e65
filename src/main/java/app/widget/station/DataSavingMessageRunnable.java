/*
 * Writes the data-saving message into the factory's shared RemoteViews and pushes the whole view
 * set to the widget.
 */
package app.widget.station;

import android.view.View;

import com.bravitra.agplove53.y2014.gangneungbus.R;

/** Shows the data-saving message in the station widget once posted; the list stays empty until the next reload. */
public class DataSavingMessageRunnable implements Runnable {
    public final StationWidgetFactory factory;

    public DataSavingMessageRunnable(StationWidgetFactory factory) {
        this.factory = factory;
    }

    @Override
    public void run() {
        factory.remoteViews.setViewVisibility(R.id.tvMessage, View.VISIBLE);
        factory.remoteViews.setTextViewText(R.id.tvMessage, factory.context.getString(R.string.msg_data_saving_mode));
        // updateAppWidget sends the entire RemoteViews, so any other changes already made to
        // factory.remoteViews go out together with the message.
        factory.appWidgetManager.updateAppWidget(factory.widgetId, factory.remoteViews);
    }
}
