// Stand-in for the Baidu map SDK's BaiduMap: keeps its overlays, info window and status; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<Overlay> overlays = new ArrayList<Overlay>();
    public InfoWindow infoWindow;
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    final MapView view;
    private OnMarkerClickListener markerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        overlays.add(marker);
        return marker;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.status != null) {
            zoom = update.status.zoom;
        }
    }

    /**
     * The duration is ignored and the change applies at once, whereas Baidu's map animates over
     * durationMs.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /**
     * Ignored here; Baidu's map shows this position once my-location is enabled.
     */
    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap within 40 px of the info window's anchor clicks it, else of a marker (the top one) clicks that. */
    void tap(float x, float y) {
        Projection p = getProjection();
        if (infoWindow != null && infoWindow.listener != null && near(p.toScreenLocation(infoWindow.position), x, y - infoWindow.yOffset)) {
            infoWindow.listener.onInfoWindowClick();
            return;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker && near(p.toScreenLocation(((Marker) o).getPosition()), x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) o);
                }
                return;
            }
        }
    }

    private static boolean near(Point p, float x, float y) {
        return Math.hypot(p.x - x, p.y - y) <= 40;
    }
}
