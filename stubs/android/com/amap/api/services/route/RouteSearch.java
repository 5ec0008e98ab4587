// Stand-in for AMap search's RouteSearch: a driving path from start through the given stops to the end, its
// length by haversine and its duration at 30 km/h; answers on the main thread (1000 = OK).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final double SPEED_M_PER_S = 30 / 3.6;
    private static final int OK = 1000;
    private static final int INVALID_PARAMETER = 1901;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /**
         * The mode, avoid polygons and avoid road are ignored here, while AMap's driving query
         * uses them to shape the route.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedByPoints == null ? Collections.<LatLonPoint>emptyList() : passedByPoints;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The estimate is made on the calling thread and only the callback is posted, unlike AMap,
     * which searches in the background.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        DriveRouteResult result = null;
        int code = INVALID_PARAMETER;
        if (query != null && query.fromAndTo != null && query.fromAndTo.from != null && query.fromAndTo.to != null) {
            List<LatLonPoint> points = new ArrayList<>();
            points.add(query.fromAndTo.from);
            points.addAll(query.passedBy);
            points.add(query.fromAndTo.to);
            double metres = 0;
            for (int i = 1; i < points.size(); i++) {
                metres += LatLonPoint.distance(points.get(i - 1), points.get(i));
            }
            result = new DriveRouteResult(new DrivePath(Math.round(metres / SPEED_M_PER_S)));
            code = OK;
        }
        final DriveRouteResult answer = result;
        final int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(answer, rCode);
            }
        });
    }
}
