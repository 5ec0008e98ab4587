// Stands in for the backend's ticket area: the user's shuttle tickets (busType 1) and bus tickets (busType 2), and checking them.
package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;
import com.sysabex.pony.server.BackendServer.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class TicketApi {

    static final int SHUTTLE = 1;
    static final int BUS = 2;

    static void register(BackendServer s) {
        s.on(URLConstant.SHUTTLE_BUS_TICKET_LIST, c -> ticketList(c, SHUTTLE));
        s.on(URLConstant.BUS_TICKET_LIST, c -> ticketList(c, BUS));
        s.on(URLConstant.CHECK_TICKET, TicketApi::check);
    }

    /** The user's tickets of one kind by page of 10: isHistory "1" gives the checked or past ones, newest first. */
    static Object ticketList(Call c, int busType) {
        String userId = c.user().get("userId").getAsString();
        boolean history = "1".equals(c.opt("isHistory", "0"));
        List<JsonObject> tickets = tickets(c.server, userId, history, busType);
        tickets.sort((a, b) -> (history ? -1 : 1) * when(a).compareTo(when(b)));
        JsonObject page = BackendServer.page(tickets, c.intParam("pageNo", 1), 10, "ticketList", "totalPage");
        page.addProperty("totalNum", tickets.size());
        return page;
    }

    /** Checks a ticket in: only the holder's own, unchecked ticket for today. */
    static Object check(Call c) {
        String userId = c.user().get("userId").getAsString();
        JsonObject t = BackendServer.find(c.server.list("tickets"), "ticketId", c.param("ticketId"));
        if (t == null || !userId.equals(t.get("userId").getAsString())) {
            throw new Refusal(BackendServer.REFUSED, "车票不存在");
        }
        if (t.get("checkTicket").getAsInt() == 1) {
            throw new Refusal(BackendServer.REFUSED, "该车票已检票");
        }
        if (!t.get("ticketDate").getAsString().equals(day(0))) {
            throw new Refusal(BackendServer.REFUSED, "非当日车票，不能检票");
        }
        t.addProperty("checkTicket", 1);
        c.message = "检票成功";
        return null;
    }

    /** The user's tickets of every kind that are checked or whose day has passed (past), or the others (usable). */
    static List<JsonObject> tickets(BackendServer s, String userId, boolean past) {
        return tickets(s, userId, past, 0);
    }

    private static List<JsonObject> tickets(BackendServer s, String userId, boolean past, int busType) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : BackendServer.where(s.list("tickets"), "userId", userId)) {
            if (isPast(t) == past && (busType == 0 || t.get("busType").getAsInt() == busType)) {
                found.add(view(t, past));
            }
        }
        return found;
    }

    private static String when(JsonObject t) {
        String time = t.has("upArriveTime") ? t.get("upArriveTime").getAsString() : t.get("startStationTime").getAsString();
        return t.get("ticketDate").getAsString() + time;
    }

    private static boolean isPast(JsonObject t) {
        return t.get("checkTicket").getAsInt() == 1 || t.get("ticketDate").getAsString().compareTo(day(0)) < 0;
    }

    /** The ticket as the lists send it; a shuttle ticket's tripStatus: 1 later, 2 riding today, 3 over. */
    private static JsonObject view(JsonObject t, boolean past) {
        JsonObject v = t.deepCopy();
        v.remove("userId");
        if (t.get("busType").getAsInt() == SHUTTLE) {
            v.addProperty("tripStatus", past ? 3 : t.get("ticketDate").getAsString().equals(day(0)) ? 2 : 1);
        }
        return v;
    }

    // ------------------------------------------------------------------ dates of the data file

    /**
     * Run by BackendServer when it loads the data file: a ticketDate "today", "today+N" or "today-N" becomes that
     * day, and a package ticket with "workdays": N becomes its N tickets, one per day its run (rbs) runs from then on.
     */
    static void dates(BackendServer s) {
        JsonArray tickets = s.list("tickets");
        List<JsonObject> added = new ArrayList<>();
        long id = BackendServer.nextId(tickets, "ticketId");
        for (JsonElement e : tickets) {
            JsonObject t = e.getAsJsonObject();
            String date = t.get("ticketDate").getAsString();
            if (!date.startsWith("today")) {
                continue;
            }
            int offset = date.length() > 5 ? Integer.parseInt(date.substring(date.charAt(5) == '+' ? 6 : 5)) : 0;
            int count = t.has("workdays") ? t.remove("workdays").getAsInt() : 0;
            JsonObject rb = count == 0 ? null : BackendServer.find(s.list("rbs"), "rbId", t.get("busId").getAsString());
            while (rb != null && !runsOn(rb, offset)) {
                offset++;
            }
            t.addProperty("ticketDate", day(offset));
            for (int n = 1; n < count; ) {
                offset++;
                if (runsOn(rb, offset)) {
                    JsonObject more = t.deepCopy();
                    more.addProperty("ticketId", id++);
                    more.addProperty("ticketDate", day(offset));
                    added.add(more);
                    n++;
                }
            }
        }
        for (JsonObject t : added) {
            tickets.add(t);
        }
    }

    private static boolean runsOn(JsonObject rb, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 Monday .. 7 Sunday
        for (JsonElement d : rb.getAsJsonArray("weekdays")) {
            if (d.getAsInt() == weekday) {
                return true;
            }
        }
        return false;
    }

    /** The day offset days from today, as yyyy-MM-dd. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
