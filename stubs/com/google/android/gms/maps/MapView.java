// Stand-in for Google Maps (com.google.android.gms.maps), which is not available here: a plain
// view that keeps the markers and lines it is given and draws them as dots and strokes fitted to
// the view, with no tiles and no camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/** The map view; its map is handed out on the main thread, as the library does. */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only markers set the fitted bounds, so with no markers nothing, not even a line, is
        // drawn; the library draws the map whatever is on it.
        if (map.markers.isEmpty()) {
            return;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (MarkerOptions marker : map.markers) {
            minLat = Math.min(minLat, marker.getPosition().latitude);
            maxLat = Math.max(maxLat, marker.getPosition().latitude);
            minLng = Math.min(minLng, marker.getPosition().longitude);
            maxLng = Math.max(maxLng, marker.getPosition().longitude);
        }
        // A single marker or equal coordinates give zero spread; the 1e-6 floor keeps the scale
        // finite and puts such points on the 20-pixel margin.
        float scaleX = (float) ((getWidth() - 40) / Math.max(maxLng - minLng, 1e-6));
        float scaleY = (float) ((getHeight() - 40) / Math.max(maxLat - minLat, 1e-6));
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLUE);
        for (PolylineOptions line : map.lines) {
            for (int i = 1; i < line.getPoints().size(); i++) {
                LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
                canvas.drawLine(20 + (float) (a.longitude - minLng) * scaleX, getHeight() - 20 - (float) (a.latitude - minLat) * scaleY,
                        20 + (float) (b.longitude - minLng) * scaleX, getHeight() - 20 - (float) (b.latitude - minLat) * scaleY, paint);
            }
        }
        paint.setColor(Color.RED);
        for (MarkerOptions marker : map.markers) {
            canvas.drawCircle(20 + (float) (marker.getPosition().longitude - minLng) * scaleX,
                    getHeight() - 20 - (float) (marker.getPosition().latitude - minLat) * scaleY, 8, paint);
        }
    }
}
