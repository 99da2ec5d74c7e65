package app.widget.station;

/** Reloads the station widget's list once posted. */
public class DataSetRefreshRunnable implements Runnable {
    public final StationWidgetFactory factory;

    public DataSetRefreshRunnable(StationWidgetFactory factory) {
        this.factory = factory;
    }

    @Override
    public void run() {
        factory.onDataSetChanged();
    }
}
