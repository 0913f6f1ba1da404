// Stand-in for the Baidu map SDK's Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    public final BitmapDescriptor icon;
    private final LatLng position;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        icon = options.icon;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
