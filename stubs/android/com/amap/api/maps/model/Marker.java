// Stand-in for AMap's Marker: a point icon the map view draws; its info window comes from the map's adapter.
package com.amap.api.maps.model;

public final class Marker {
    private final OverlayHost host;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private final float anchorU, anchorV, zIndex;
    private volatile String title;
    private volatile Object object;
    private volatile boolean clickable = true;
    private volatile boolean infoWindowEnable;

    /**
     * MarkerOptions' draggable is never read, so markers here cannot be dragged, unlike AMap.
     */
    public Marker(MarkerOptions options, OverlayHost host) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        title = options.title;
        infoWindowEnable = options.infoWindowEnable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.refresh();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.refresh();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        if (infoWindowEnable) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}
