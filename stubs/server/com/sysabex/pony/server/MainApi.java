// Stands in for the backend's start-up area: update check, global parameters, open cities and campaigns.
package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;

final class MainApi {

    static void register(BackendServer s) {
        s.on(URLConstant.CHECK_UPDATE, MainApi::checkUpdate);
        s.on(URLConstant.GLOBAL_PARAMS, c -> absolute(c, listOf(c, "globalParamList"), "globalParamList", "value"));
        s.on(URLConstant.ALREADY_OPEN_CITY_LIST, c -> listOf(c, "cityList"));
        s.on(URLConstant.ACTIVITY_CENTER_LIST, MainApi::activeCenter);
        s.on(URLConstant.ACTIVITY_MAIN_SHOW, MainApi::mainShow);
    }

    static JsonObject listOf(Call c, String key) {
        JsonObject data = new JsonObject();
        data.add(key, c.server.list(key).deepCopy());
        return data;
    }

    /** Makes the field of each listed item a full address on this server where the data file has a path ("/..."). */
    static JsonObject absolute(Call c, JsonObject data, String key, String field) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            absolute(c, e.getAsJsonObject(), field);
        }
        return data;
    }

    /** Makes the field a full address on this server where the data file has a path ("/..."). */
    static void absolute(Call c, JsonObject o, String field) {
        if (o.has(field) && o.get(field).getAsString().startsWith("/")) {
            o.addProperty(field, c.server.baseUrl + o.get(field).getAsString());
        }
    }

    /**
     * The newest release when the app's build (buildVersion) is older than it, else no update. How strongly it is
     * offered is the strongest updateType among the releases the build lacks (3 forced beats 2 and 1 optional).
     */
    static Object checkUpdate(Call c) {
        int build = c.intParam("buildVersion", 0);
        JsonObject latest = null;
        int type = 0;
        for (JsonElement e : c.server.list("releases")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("scn").getAsInt() > build) {
                type = Math.max(type, r.get("updateType").getAsInt());
                if (latest == null || r.get("scn").getAsInt() > latest.get("scn").getAsInt()) {
                    latest = r;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isUpdate", latest != null);
        if (latest != null) {
            JsonObject release = latest.deepCopy();
            release.addProperty("updateType", type);
            absolute(c, release, "url");
            data.add("app", release);
        }
        return data;
    }

    /** The campaigns the data file marks for the main screen's banner, in that order. */
    static Object mainShow(Call c) {
        JsonArray shown = new JsonArray();
        for (JsonElement id : c.server.list("mainShow")) {
            JsonObject active = BackendServer.find(c.server.list("activeCenterList"), "activeId", id.getAsString());
            if (active != null) {
                shown.add(campaign(c, active));
            }
        }
        JsonObject data = new JsonObject();
        data.add("mainShowList", shown);
        return data;
    }

    static Object activeCenter(Call c) {
        JsonArray all = new JsonArray();
        for (JsonElement active : c.server.list("activeCenterList")) {
            all.add(campaign(c, active.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("activeCenterList", all);
        return data;
    }

    /** A campaign as the app reads it: a page of this server is given as its full web address. */
    private static JsonObject campaign(Call c, JsonObject active) {
        JsonObject v = active.deepCopy();
        absolute(c, v, "androidUrl");
        absolute(c, v, "iosUrl");
        return v;
    }
}
