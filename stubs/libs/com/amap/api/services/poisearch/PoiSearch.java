/*
 * Stand-in for the AMap search SDK's PoiSearch, which asks AMap's servers. It searches the
 * stand-in's places (PlaceData): the first page of those whose name holds the keyword, in the
 * query's city (a city name, with or without 市, or a citycode; empty means everywhere). The type
 * is ignored. The constructor declares no checked exception; the result arrives later on the main
 * thread with code 1000 (an empty list when nothing matches).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;

        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        String city = query.city == null ? "" : query.city;
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (PlaceData.Place p : PlaceData.places()) {
            boolean inCity = city.isEmpty() || city.equals(p.city) || (city + "市").equals(p.city)
                    || city.equals(p.cityCode);
            if (inCity && p.name.contains(query.keyword) && pois.size() < query.pageSize) {
                pois.add(new PoiItem(p.cityCode + "-" + pois.size(), new LatLonPoint(p.latitude, p.longitude),
                        p.name, p.address));
            }
        }
        final PoiResult result = new PoiResult(pois);
        final OnPoiSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, 1000);
                }
            }
        });
    }
}
