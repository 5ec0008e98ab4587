package com.sysabex.pony.server;

import com.google.gson.JsonObject;

import java.util.List;

/** For the wallet tests: what the backend replacement now holds for the first user in one of its lists. */
public final class WalletHeld {

    private WalletHeld() {
    }

    public static List<JsonObject> mine(String list) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            return BackendServer.where(s.list(list), "userId", "1");
        }
    }
}
