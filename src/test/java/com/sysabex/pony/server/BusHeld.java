package com.sysabex.pony.server;

import com.google.gson.JsonObject;

import java.util.List;

/** What the backend replacement holds for the bus tests: a user's balance, bus tickets and bus orders. */
public final class BusHeld {

    private BusHeld() {
    }

    public static double wallet(String userId) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            return BackendServer.find(s.list("users"), "userId", userId).get("wallet").getAsDouble();
        }
    }

    /** The balance as if the user had spent it elsewhere meanwhile. */
    public static void setWallet(String userId, double wallet) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            BackendServer.find(s.list("users"), "userId", userId).addProperty("wallet", wallet);
        }
    }

    /** The user's bus tickets (busType 2), as the server keeps them. */
    public static List<JsonObject> busTickets(String userId) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            List<JsonObject> mine = BackendServer.where(s.list("tickets"), "userId", userId);
            mine.removeIf(t -> t.get("busType").getAsInt() != 2);
            return mine;
        }
    }

    /** The user's bus orders, paid (status 1) or waiting for the billing service (0). */
    public static List<JsonObject> busOrders(String userId) {
        BackendServer s = BackendServer.start();
        synchronized (s) {
            return BackendServer.where(s.list("busOrders"), "userId", userId);
        }
    }
}
