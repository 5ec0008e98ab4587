// Stands in for the backend's ticket area: the user's shuttle tickets (orders, seats and runs come with their issue).
package com.sysabex.pony.server;

import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TicketApi {

    static void register(BackendServer s) {
        s.on(URLConstant.SHUTTLE_BUS_TICKET_LIST, TicketApi::shuttleTickets);
    }

    /** The user's shuttle tickets by page of 10: isHistory "1" gives the checked or past ones, newest first. */
    static Object shuttleTickets(Call c) {
        String userId = c.user().get("userId").getAsString();
        boolean history = "1".equals(c.opt("isHistory", "0"));
        List<JsonObject> tickets = tickets(c.server, userId, history);
        tickets.sort((a, b) -> (history ? -1 : 1) * (a.get("ticketDate").getAsString() + a.get("startTime").getAsString())
                .compareTo(b.get("ticketDate").getAsString() + b.get("startTime").getAsString()));
        JsonObject page = BackendServer.page(tickets, c.intParam("pageNo", 1), 10, "ticketList", "totalPage");
        page.addProperty("totalNum", tickets.size());
        return page;
    }

    /** The user's tickets that are checked or whose day has passed (past), or the others. */
    static List<JsonObject> tickets(BackendServer s, String userId, boolean past) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : BackendServer.where(s.list("tickets"), "userId", userId)) {
            if (isPast(t) == past) {
                found.add(view(t));
            }
        }
        return found;
    }

    private static boolean isPast(JsonObject t) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return t.get("checkTicket").getAsInt() == 1 || t.get("ticketDate").getAsString().compareTo(today) < 0;
    }

    private static JsonObject view(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("userId");
        return v;
    }
}
