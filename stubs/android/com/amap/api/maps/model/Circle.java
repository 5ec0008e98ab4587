// Stand-in for AMap's Circle: a circle in metres around a point that the map view draws.
package com.amap.api.maps.model;

public final class Circle {
    private final OverlayHost host;
    /**
     * Colours and stroke width can't change here; AMap's Circle has setters for them.
     */
    private final float strokeWidth;
    private final int fillColor, strokeColor;
    private volatile LatLng center;
    private volatile double radius;

    public Circle(CircleOptions options, OverlayHost host) {
        this.host = host;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        host.refresh();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        host.refresh();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
