// Stand-in for the Baidu map SDK's SDKInitializer; also runs the android.location.Geocoder lookups of the search and location stand-ins.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SDKInitializer {
    /** The Geocoder every lookup goes to (tests reach it through Robolectric's ShadowGeocoder). */
    public static Geocoder geocoder;

    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    /** Looks up by name if given, else by position; answers on the main looper, with an empty list on failure. */
    public static void geocode(String name, double lat, double lon, int max, Consumer<List<Address>> answer) {
        Handler main = new Handler(Looper.getMainLooper());
        Geocoder.GeocodeListener l = new Geocoder.GeocodeListener() {
            public void onGeocode(List<Address> list) {
                main.post(() -> answer.accept(list));
            }

            public void onError(String message) {
                main.post(() -> answer.accept(new ArrayList<Address>()));
            }
        };
        if (name != null) {
            geocoder.getFromLocationName(name, max, l);
        } else {
            geocoder.getFromLocation(lat, lon, max, l);
        }
    }
}
