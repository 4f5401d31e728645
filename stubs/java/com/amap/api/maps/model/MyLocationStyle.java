// Stand-in for the AMap 3D map SDK (renders natively, can't run on the JVM): how the my-location layer looks and how often it asks for a fix; only the interval is used, nothing is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {

    private long interval = 2000;
    private int radiusFillColor;
    private float strokeWidth;
    private int strokeColor;
    private BitmapDescriptor myLocationIcon;
    private int myLocationType;
    private float anchorU;
    private float anchorV;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
