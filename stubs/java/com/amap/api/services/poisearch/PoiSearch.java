// Stand-in for the AMap search services SDK (its search server can't be had): searches the bundled /places.json for places around a point.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PoiSearch {

    private static final double EARTH_RADIUS_METERS = 6371000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {

        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        // Pages are numbered from 1.
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query other = (Query) o;
            return Objects.equals(keyword, other.keyword) && Objects.equals(type, other.type)
                    && Objects.equals(city, other.city) && pageSize == other.pageSize && pageNum == other.pageNum;
        }

        @Override
        public int hashCode() {
            return Objects.hash(keyword, type, city, pageSize, pageNum);
        }
    }

    public static class SearchBound {

        private final LatLonPoint centre;
        private final int radiusMeters;
        private final boolean distanceSort;

        // With distanceSort the places come nearest first, otherwise in the order they are listed.
        public SearchBound(LatLonPoint centre, int radiusMeters, boolean distanceSort) {
            this.centre = centre;
            this.radiusMeters = radiusMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    // Finds the places within the bound, takes the query's page of them and answers on the main thread.
    public void searchPOIAsyn() {
        // Unlike the SDK, which runs the search away from the calling thread, this stub reads and
        // filters the places on the calling thread; only the answer is posted to the main thread,
        // and it always carries the success code.
        List<PoiItem> found = new ArrayList<>();
        // The query's keyword, type and city play no part here, unlike the SDK, which searches by
        // them. A bound must be set first, since a missing one throws here, whereas the SDK can
        // also search by keyword alone.
        for (Object entry : readPlaces()) {
            JSONObject place = (JSONObject) entry;
            LatLonPoint point = new LatLonPoint(place.getDoubleValue("lat"), place.getDoubleValue("lng"));
            if (distanceMeters(bound.centre, point) <= bound.radiusMeters) {
                found.add(new PoiItem(place.getString("name"), place.getString("address"), point));
            }
        }
        if (bound.distanceSort) {
            found.sort(Comparator.comparingDouble(item -> distanceMeters(bound.centre, item.getLatLonPoint())));
        }
        int from = Math.min((query.pageNum - 1) * query.pageSize, found.size());
        int to = Math.min(from + query.pageSize, found.size());
        PoiResult result = new PoiResult(query, new ArrayList<>(found.subList(from, to)));
        OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    private static JSONArray readPlaces() {
        try (InputStream in = PoiSearch.class.getResourceAsStream("/places.json")) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Great-circle (haversine) distance.
    private static double distanceMeters(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }
}
