// Stand-in for AMap's CameraUpdate: a change of the camera, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition current, AMap map);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
