// Stand-in for the Baidu search SDK's PoiInfo, filled from an android.location.Address.
package com.baidu.mapapi.search.core;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;

    /**
     * Fills only name, address and location, leaving location null when the Address has no
     * coordinates; Baidu's PoiInfo also carries uid and city.
     */
    public static List<PoiInfo> from(List<Address> addresses) {
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        for (Address a : addresses) {
            PoiInfo p = new PoiInfo();
            p.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
            p.name = a.getFeatureName() != null ? a.getFeatureName() : p.address;
            p.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
            list.add(p);
        }
        return list;
    }
}
