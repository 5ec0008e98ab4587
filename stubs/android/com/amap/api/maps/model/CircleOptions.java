// Stand-in for AMap's CircleOptions.
package com.amap.api.maps.model;

public final class CircleOptions {
    float strokeWidth = 10;
    int fillColor, strokeColor = 0xFF000000;
    LatLng center;
    double radius;

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
