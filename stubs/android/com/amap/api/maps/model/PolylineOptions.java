// Stand-in for AMap's PolylineOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    boolean useTexture;
    BitmapDescriptor texture;
    float width = 10;
    List<LatLng> points = new ArrayList<>();

    public PolylineOptions setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }
}
