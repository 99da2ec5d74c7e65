// Stand-in for Google Maps (com.google.android.gms.maps), which is not available here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/** The map of a MapView: keeps what is added to it and has its view drawn again. */
public class GoogleMap {
    public final ArrayList<MarkerOptions> markers = new ArrayList<>();
    public final ArrayList<PolylineOptions> lines = new ArrayList<>();
    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Returns nothing, unlike the library's, which returns the new Marker or Polyline.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
        view.invalidate();
    }
}
