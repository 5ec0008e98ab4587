// Stand-in for AMap search's DrivePath: one driving path's duration in seconds.
package com.amap.api.services.route;

public class DrivePath {
    private final long duration;

    DrivePath(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
