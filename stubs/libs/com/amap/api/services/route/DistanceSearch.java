/*
 * Stand-in for the AMap search SDK's DistanceSearch, which asks AMap's servers for road
 * distances. Here each origin's distance to the destination is the straight line times 1.3
 * (rounded to whole metres), and its duration that distance at an average 30 km/h (whole
 * seconds, at least 1). The constructor declares no checked exception; the result arrives later
 * on the main thread with code 1000.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public static final int TYPE_DRIVING_DISTANCE = 1;

    private static final double ROAD_FACTOR = 1.3;
    private static final double METRES_PER_SECOND = 30 / 3.6;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        List<DistanceItem> items = new ArrayList<>();
        LatLonPoint to = query.destination;
        for (LatLonPoint from : query.origins) {
            double metres = Math.round(ROAD_FACTOR * PlaceData.distance(from.getLatitude(), from.getLongitude(),
                    to.getLatitude(), to.getLongitude()));
            double seconds = Math.max(1, Math.round(metres / METRES_PER_SECOND));
            items.add(new DistanceItem((float) metres, (float) seconds));
        }
        final DistanceResult result = new DistanceResult(items);
        final OnDistanceSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onDistanceSearched(result, 1000);
                }
            }
        });
    }
}
