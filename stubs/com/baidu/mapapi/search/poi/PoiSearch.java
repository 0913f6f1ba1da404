// Stand-in for the Baidu search SDK's PoiSearch (a web service): "keyword, city" goes to android.location.Geocoder, 10 a page.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final int from = option.pageNum * 10;
        // The city only joins the query text, so results can lie outside it, while Baidu's city
        // search keeps to that city.
        SDKInitializer.geocode(option.keyword + ", " + option.city, 0, 0, from + 10, list -> {
            List<PoiInfo> page = PoiInfo.from(list.subList(Math.min(from, list.size()), list.size()));
            listener.onGetPoiResult(new PoiResult(page));
        });
        return true;
    }
}
