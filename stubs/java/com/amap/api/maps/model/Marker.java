// Stand-in for the AMap 3D map SDK (renders natively, can't run on the JVM): a marker on the map, holding its options and a caller's object.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final String id;
    private final MarkerOptions options;
    private Object object;

    // mapMarkers is the list of markers on the map this marker belongs to.
    public Marker(List<Marker> mapMarkers, String id, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
