// Stand-in for AMap search's PoiSearch: searches the place list in places.json (beside this file) by keyword in
// name or address, city (name or city code) and distance from a centre, and answers on the main thread (1000 = OK).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private static final int OK = 1000;
    private static final int SERVICE_ERROR = 1900;
    private static List<Place> places;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        boolean cityLimit;
        int pageSize = 20;
        int pageNum;

        /**
         * The category argument is ignored here, while AMap's query also filters places by that
         * type.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.city = city == null ? "" : city.trim();
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        /** Pages count from 0, as the app asks for page 0 first. */
        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private static final class Place {
        final PoiItem item;
        final String city;
        final String cityCode;

        Place(PoiItem item, String city, String cityCode) {
            this.item = item;
            this.city = city;
            this.cityCode = cityCode;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The search runs on the calling thread and only the callback is posted to the main looper,
     * whereas AMap does the search itself in the background.
     */
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = OK;
        try {
            result = search();
        } catch (Exception e) {
            code = SERVICE_ERROR;
        }
        final PoiResult answer = result;
        final int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(answer, rCode);
            }
        });
    }

    private PoiResult search() throws Exception {
        List<Place> hits = new ArrayList<>();
        for (Place p : places()) {
            String name = p.item.getTitle(), address = p.item.getSnippet();
            boolean cityOk = !query.cityLimit || query.city.isEmpty()
                    || query.city.equals(p.cityCode) || p.city.startsWith(query.city) || query.city.startsWith(p.city);
            boolean wordOk = query.keyword.isEmpty() || name.contains(query.keyword) || address.contains(query.keyword);
            boolean near = bound == null
                    || LatLonPoint.distance(bound.center, p.item.getLatLonPoint()) <= bound.radius;
            if (cityOk && wordOk && near) {
                hits.add(p);
            }
        }
        if (bound != null) {
            Collections.sort(hits, (a, b) -> Double.compare(LatLonPoint.distance(bound.center, a.item.getLatLonPoint()),
                    LatLonPoint.distance(bound.center, b.item.getLatLonPoint())));
        } else if (!query.keyword.isEmpty()) {
            Collections.sort(hits, (a, b) -> Boolean.compare(!a.item.getTitle().contains(query.keyword),
                    !b.item.getTitle().contains(query.keyword)));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(query.pageNum, 0) * Math.max(query.pageSize, 1);
        for (int i = from; i < hits.size() && page.size() < query.pageSize; i++) {
            page.add(hits.get(i).item);
        }
        return new PoiResult(page);
    }

    private static synchronized List<Place> places() throws Exception {
        if (places == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = PoiSearch.class.getResourceAsStream("places.json")) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONArray list = new JSONArray(bytes.toString("UTF-8"));
            List<Place> loaded = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                PoiItem item = new PoiItem(new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
                        o.getString("name"), o.getString("address"));
                loaded.add(new Place(item, o.getString("city"), o.getString("cityCode")));
            }
            places = loaded;
        }
        return places;
    }
}
