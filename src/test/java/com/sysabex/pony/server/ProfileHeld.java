package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** What the backend replacement holds, for the profile, feedback and news tests to read and seed. */
public final class ProfileHeld {

    private ProfileHeld() {
    }

    public static JsonObject user(String userId) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            return BackendServer.find(s.list("users"), "userId", userId).deepCopy();
        }
    }

    public static void set(String userId, String field, String value) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            BackendServer.find(s.list("users"), "userId", userId).addProperty(field, value);
        }
    }

    public static JsonArray list(String key) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            return s.list(key).deepCopy();
        }
    }

    /** Changes the server's data (the root of data.json as it now stands) under its lock. */
    public static void edit(java.util.function.Consumer<JsonObject> change) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            change.accept(s.data);
        }
    }

    public static void add(String key, JsonObject item) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            s.list(key).add(item);
        }
    }
}
