// Stand-in for AMap search's DriveRouteResult.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult {
    private final List<DrivePath> paths;

    /**
     * Always holds exactly one path.
     */
    DriveRouteResult(DrivePath path) {
        paths = Collections.singletonList(path);
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
