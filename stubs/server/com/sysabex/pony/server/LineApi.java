// Stands in for the backend's line area: the user's custom lines, the vote lines, and my trips with a trip's detail.
package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;
import com.sysabex.pony.server.BackendServer.Refusal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LineApi {

    static void register(BackendServer s) {
        s.on(URLConstant.MY_LINE_LIST, LineApi::myLines);
        s.on(URLConstant.ADD_CUSTOM_LINE, LineApi::saveLine);
        s.on(URLConstant.REMOVE_MYLINE, LineApi::removeLine);
        s.on(URLConstant.VOTE_LINE_LIST, LineApi::voteLines);
        s.on(URLConstant.VOTE_LINE_SUBMIT, LineApi::vote);
        s.on(URLConstant.MYTOUR_LIST, LineApi::trips);
        s.on(URLConstant.MYTOUR_DETAILED, LineApi::tripDetail);
    }

    // ------------------------------------------------------------------ custom lines

    /** The lines the user has asked for, newest first. */
    static Object myLines(Call c) {
        String userId = c.user().get("userId").getAsString();
        JsonArray lines = new JsonArray();
        for (JsonObject l : BackendServer.where(c.server.list("myLines"), "userId", userId)) {
            JsonObject v = l.deepCopy();
            v.remove("userId");
            lines.add(v);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = lines.size() - 1; i >= 0; i--) {
            newestFirst.add(lines.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("lines", newestFirst);
        return data;
    }

    /** Keeps a new line, or with sn changes one of the user's own. */
    static Object saveLine(Call c) {
        String userId = c.user().get("userId").getAsString();
        JsonArray all = c.server.list("myLines");
        JsonObject line;
        String sn = c.opt("sn", null);
        if (sn == null) {
            line = new JsonObject();
            line.addProperty("sn", BackendServer.nextId(all, "sn"));
            line.addProperty("userId", userId);
        } else {
            line = ownLine(c, sn, userId);
        }
        for (String f : new String[]{"startAddr", "endAddr", "offSendTime", "toArriveTime"}) {
            line.addProperty(f, c.param(f));
        }
        for (String f : new String[]{"startLongitude", "startLatitude", "endLongitude", "endLatitude"}) {
            try {
                line.addProperty(f, Double.parseDouble(c.param(f)));
            } catch (NumberFormatException e) {
                throw new Refusal(BackendServer.BAD_PARAM, "参数错误" + f);
            }
        }
        line.addProperty("requestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if (sn == null) {
            all.add(line);
        }
        c.message = "提交成功";
        return null;
    }

    static Object removeLine(Call c) {
        String userId = c.user().get("userId").getAsString();
        c.server.list("myLines").remove(ownLine(c, c.param("sn"), userId));
        c.message = "删除成功";
        return null;
    }

    private static JsonObject ownLine(Call c, String sn, String userId) {
        JsonObject line = BackendServer.find(c.server.list("myLines"), "sn", sn);
        if (line == null || !userId.equals(line.get("userId").getAsString())) {
            throw new Refusal(BackendServer.REFUSED, "线路不存在");
        }
        return line;
    }

    // ------------------------------------------------------------------ vote lines

    /** The lines open for votes by page of 10, each telling whether this user has voted. */
    static Object voteLines(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : c.server.list("voteLines")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.remove("voters");
            v.addProperty("isVote", voters(e.getAsJsonObject()).contains(new JsonPrimitive(userId)));
            lines.add(v);
        }
        return BackendServer.page(lines, c.intParam("pageNo", 1), 10, "lines", "pageCount");
    }

    /** One vote a user per line. */
    static Object vote(Call c) {
        String userId = c.user().get("userId").getAsString();
        JsonObject line = BackendServer.find(c.server.list("voteLines"), "voteId", c.param("voteId"));
        if (line == null) {
            throw new Refusal(BackendServer.REFUSED, "投票线路不存在");
        }
        JsonArray voters = voters(line);
        if (voters.contains(new JsonPrimitive(userId))) {
            throw new Refusal(BackendServer.REFUSED, "您已投过票");
        }
        voters.add(userId);
        line.addProperty("voteNum", line.get("voteNum").getAsInt() + 1);
        c.message = "投票成功";
        return null;
    }

    private static JsonArray voters(JsonObject line) {
        if (!line.has("voters")) {
            line.add("voters", new JsonArray());
        }
        return line.getAsJsonArray("voters");
    }

    // ------------------------------------------------------------------ trips

    /**
     * The user's orders, newest first, by page of 10: the paid ones by their tickets (shuttle busType 1, bus busType 2)
     * with status 1, and the shuttle orders unpaid (0) or cancelled (2); a bus order never paid has no screen to pay it.
     */
    static Object trips(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> firsts = new ArrayList<>();
        for (List<JsonObject> order : orders(c.server, userId).values()) {
            firsts.add(order.get(0));
        }
        for (JsonObject o : BackendServer.where(c.server.list("orders"), "userId", userId)) {
            if (!BookingApi.live(c.server, o) || o.get("status").getAsInt() == 0) {
                JsonObject t = BackendServer.find(c.server.list("rbs"), "rbId", o.get("rbId").getAsString()).deepCopy();
                for (String f : new String[]{"orderId", "busType", "status"}) {
                    t.add(f, o.get(f));
                }
                t.add("payTime", o.get("createTime"));
                t.addProperty("upStationName", BookingApi.stationName(c.server, o.get("upStationId").getAsString()));
                t.addProperty("downStationName", BookingApi.stationName(c.server, o.get("downStationId").getAsString()));
                firsts.add(t);
            }
        }
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject t : firsts) {
            boolean bus = t.get("busType").getAsInt() == 2;
            int status = t.has("status") ? t.get("status").getAsInt() : 1;
            JsonObject trip = new JsonObject();
            trip.addProperty("orderId", t.get("orderId").getAsLong());
            trip.addProperty("createTime", t.get("payTime").getAsString());
            trip.addProperty("status", status);
            trip.addProperty("statusDesc", new String[]{"未完成", "已完成", "已取消"}[status]);
            trip.addProperty("busType", t.get("busType").getAsInt());
            trip.add("busName", t.get(bus ? "busName" : "busnumName"));
            trip.add("startStationName", t.get("startStationName"));
            trip.add("endStationName", t.get("endStationName"));
            trip.add("upStationName", t.get(bus ? "startStationName" : "upStationName"));
            trip.add("downStationName", t.get(bus ? "endStationName" : "downStationName"));
            trips.add(trip);
        }
        trips.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return BackendServer.page(trips, c.intParam("pageNo", 1), 10, "tripList", "pageCount");
    }

    /** One of the user's orders with its tickets, for a shuttle trip or a bus trip, and the coupon's discount the order took. */
    static Object tripDetail(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> order = orders(c.server, userId).get(c.param("orderId"));
        if (order == null) {
            throw new Refusal(BackendServer.REFUSED, "行程不存在");
        }
        JsonObject t = order.get(0);
        boolean bus = t.get("busType").getAsInt() == 2;
        double price = 0, breakfast = 0;
        JsonArray tickets = new JsonArray();
        for (JsonObject o : order) {
            price += o.get("ticketPrice").getAsDouble();
            breakfast += o.has("breakfastPrice") ? o.get("breakfastPrice").getAsDouble() : 0;
            JsonObject ticket = new JsonObject();
            ticket.add("ticketDate", o.get("ticketDate"));
            ticket.addProperty("seatNum", o.has("seatNum") ? o.get("seatNum").getAsString() : "");
            tickets.add(ticket);
        }
        JsonObject paid = BackendServer.find(c.server.list(bus ? "busOrders" : "orders"), "orderId", t.get("orderId").getAsString());
        double discount = paid == null ? 0 : bus ? price - paid.get("payAmount").getAsDouble()
                : paid.has("discountAmount") ? paid.get("discountAmount").getAsDouble() : 0;
        JsonObject d = new JsonObject();
        d.addProperty("orderId", t.get("orderId").getAsLong());
        d.addProperty("pkgType", bus ? 0 : t.get("ticketType").getAsInt());
        d.addProperty("ticketAmount", price);
        d.addProperty("originalPrice", price);
        d.addProperty("breakfastFee", breakfast);
        d.addProperty("discountAmount", discount);
        d.add("payType", t.get("payType"));
        d.add("payTime", t.get("payTime"));
        d.addProperty("busType", t.get("busType").getAsInt());
        d.add("startStationName", t.get("startStationName"));
        d.add("endStationName", t.get("endStationName"));
        if (bus) {
            d.add("busName", t.get("busName"));
            d.addProperty("intervalTime", t.get("intervalTime").getAsInt());
            d.add("upStationName", t.get("startStationName"));
            d.add("downStationName", t.get("endStationName"));
            d.addProperty("upStationTime", t.get("startStationTime").getAsString() + "-" + t.get("endStationTime").getAsString());
            d.add("startTime", t.get("startStationTime"));
        } else {
            d.add("busName", t.get("busnumName"));
            d.add("upStationName", t.get("upStationName"));
            d.add("downStationName", t.get("downStationName"));
            d.add("upStationTime", t.get("upArriveTime"));
            d.add("startTime", t.get("startTime"));
        }
        d.addProperty("ticketNum", order.size());
        d.add("ticketList", tickets);
        return d;
    }

    /** The user's shuttle and bus tickets by order id, in ticket-date order. */
    private static Map<String, List<JsonObject>> orders(BackendServer s, String userId) {
        List<JsonObject> tickets = BackendServer.where(s.list("tickets"), "userId", userId);
        tickets.sort((a, b) -> a.get("ticketDate").getAsString().compareTo(b.get("ticketDate").getAsString()));
        Map<String, List<JsonObject>> orders = new LinkedHashMap<>();
        for (JsonObject t : tickets) {
            orders.computeIfAbsent(t.get("orderId").getAsString(), k -> new ArrayList<>()).add(t);
        }
        return orders;
    }
}
