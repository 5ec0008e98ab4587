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
        s.on(URLConstant.ACTIVITY_CENTER_LIST, c -> absolute(c, listOf(c, "activeCenterList"), "activeCenterList", "androidUrl"));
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
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().startsWith("/")) {
                o.addProperty(field, c.server.baseUrl + o.get(field).getAsString());
            }
        }
        return data;
    }

    /** An update is offered when the app's versionCode is below the release's scn. */
    static Object checkUpdate(Call c) {
        JsonObject release = c.server.data.getAsJsonObject("app").deepCopy();
        release.addProperty("url", c.server.baseUrl + release.get("url").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("isUpdate", c.intParam("buildVersion", 0) < release.get("scn").getAsInt());
        data.add("app", release);
        return data;
    }

    /** The campaigns the data file marks for the main screen's banner, in that order. */
    static Object mainShow(Call c) {
        JsonArray shown = new JsonArray();
        for (JsonElement id : c.server.list("mainShow")) {
            JsonObject active = BackendServer.find(c.server.list("activeCenterList"), "activeId", id.getAsString());
            if (active != null) {
                shown.add(active.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("mainShowList", shown);
        return data;
    }
}
