// Stand-in for AMap's Polyline: a line through points that the map view draws until removed.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final OverlayHost host;
    private final List<LatLng> points;
    private final float width;
    private final BitmapDescriptor texture;

    public Polyline(PolylineOptions options, OverlayHost host) {
        this.host = host;
        points = options.points;
        width = options.width;
        texture = options.useTexture ? options.texture : null;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    /** The texture whose colour the line takes, or null. */
    public BitmapDescriptor getCustomTexture() {
        return texture;
    }

    public void remove() {
        host.remove(this);
    }
}
