// Stand-in for AMap search's RideRouteResult (the app only names the type; no such search is made).
package com.amap.api.services.route;

public class RideRouteResult {
}
