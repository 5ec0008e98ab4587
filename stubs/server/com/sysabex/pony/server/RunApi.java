// Stands in for the backend's shuttle-run area: the city's to-work and off-work runs, and the runs serving two places.
package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;
import com.sysabex.pony.server.BackendServer.Refusal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RunApi {

    /** Runs leaving before noon take people to work; the later ones bring them home. */
    private static final String NOON = "12:00";
    /** How far (metres) a place may lie from a run's station for the run to serve it. */
    private static final double WALK = 1000;

    static void register(BackendServer s) {
        s.on(URLConstant.SHUTTLEBUS_TOWORK_LIST, c -> work(c, true));
        s.on(URLConstant.SHUTTLEBUS_OFFWORK_LIST, c -> work(c, false));
        s.on(URLConstant.SHUTTLEBUS_LINESEARCH_LIST, RunApi::find);
    }

    /** The city's to-work (or off-work) runs by page of 10, earliest first. */
    static Object work(Call c, boolean toWork) {
        List<JsonObject> runs = new ArrayList<>();
        for (JsonObject rb : cityRuns(c)) {
            if ((rb.get("startTime").getAsString().compareTo(NOON) < 0) == toWork) {
                runs.add(view(c, rb));
            }
        }
        runs.sort(Comparator.comparing(rb -> rb.get("startTime").getAsString()));
        JsonObject page = BackendServer.page(runs, c.intParam("pageNo", 1), 10, "rbs", "totalPage");
        page.addProperty("totalNum", runs.size());
        return page;
    }

    /** The city's runs with a station near the start and a later station near the end. */
    static Object find(Call c) {
        double startLat = number(c, "startLat"), startLng = number(c, "startLng");
        double endLat = number(c, "endLat"), endLng = number(c, "endLng");
        JsonArray rbs = new JsonArray();
        for (JsonObject rb : cityRuns(c)) {
            int up = -1;
            JsonArray stops = rb.getAsJsonArray("stations");
            for (int i = 0; i < stops.size(); i++) {
                JsonObject station = BackendServer.find(c.server.list("stations"), "stationId",
                        stops.get(i).getAsJsonObject().get("stationId").getAsString());
                if (up < 0 && near(station, startLat, startLng)) {
                    up = i;
                } else if (up >= 0 && near(station, endLat, endLng)) {
                    rbs.add(view(c, rb));
                    break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("rbs", rbs);
        return data;
    }

    /** The runs of the open city named by the centerId header. */
    private static List<JsonObject> cityRuns(Call c) {
        String centre = c.header("centerId");
        if (centre == null || BackendServer.find(c.server.list("cityList"), "centerId", centre) == null) {
            throw new Refusal(BackendServer.REFUSED, "当前城市暂未开通班车");
        }
        return BackendServer.where(c.server.list("rbs"), "centerId", centre);
    }

    /** A run as the lists show it, marked when the asking user keeps it as a favourite. */
    private static JsonObject view(Call c, JsonObject rb) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"rbId", "busnumName", "startTime", "endTime", "startStationName", "endStationName",
                "originalTicketPrice", "ticketPrice", "breakfast", "isEnterprise", "saleStatus"}) {
            v.add(f, rb.get(f));
        }
        String userId = c.header("userId");
        boolean favourite = false;
        for (JsonObject f : BackendServer.where(c.server.list("favorites"), "rbId", rb.get("rbId").getAsString())) {
            favourite |= f.get("userId").getAsString().equals(userId);
        }
        v.addProperty("isFavo", favourite ? 1 : 0);
        return v;
    }

    private static double number(Call c, String name) {
        try {
            return Double.parseDouble(c.param(name));
        } catch (NumberFormatException e) {
            throw new Refusal(BackendServer.BAD_PARAM, "参数错误" + name);
        }
    }

    /** Whether the station lies within walking distance of the place (haversine). */
    private static boolean near(JsonElement station, double lat, double lng) {
        if (station == null) {
            return false;
        }
        JsonObject s = station.getAsJsonObject();
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.get("latitude").getAsDouble());
        double dp = p2 - p1, dl = Math.toRadians(s.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a)) <= WALK;
    }
}
