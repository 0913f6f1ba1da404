// Stand-in for the Baidu search SDK's GeoCoder (a web service): reverse geocoding goes to android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        SDKInitializer.geocode(null, option.location.latitude, option.location.longitude, 10,
                list -> listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(PoiInfo.from(list))));
        return true;
    }
}
