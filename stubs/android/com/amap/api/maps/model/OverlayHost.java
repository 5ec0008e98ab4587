// Helper of the AMap map stand-in: what a Marker, Polyline or Circle tells the map view showing it.
package com.amap.api.maps.model;

public interface OverlayHost {
    void refresh();

    void remove(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);
}
