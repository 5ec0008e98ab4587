// Stands in for the backend's wallet area: recharge tiers, orders and history, coupons and their exchange, paper invoices.
package com.sysabex.pony.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;
import com.sysabex.pony.server.BackendServer.Refusal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class WalletApi {

    /** Recharge categories of the history: the money paid, and the bonus given with it. */
    private static final int PAID = 2, BONUS = 1;

    static void register(BackendServer s) {
        s.on(URLConstant.RECHARGE_CONFIG_LIST, WalletApi::rechargeTiers);
        s.on(URLConstant.ALI_RECHARGE, c -> recharge(c, 1));
        s.on(URLConstant.WEIXIN_RECHARGE, c -> recharge(c, 2));
        s.on(URLConstant.RECHARGE_HISTORY_LIST, WalletApi::rechargeHistory);
        s.on(URLConstant.COUPON_LIST_USABLE, c -> coupons(c, true));
        s.on(URLConstant.COUPON_LIST_HISTORY, c -> coupons(c, false));
        s.on(URLConstant.COUPON_EXCHANGE, WalletApi::exchange);
        s.on(URLConstant.BUS_CANUSE_COUPON_LIST, WalletApi::busCoupons);
        s.on(URLConstant.SHUTTLEBUS_CANUSE_COUPON_LIST, WalletApi::orderCoupons);
        s.on(URLConstant.OPEN_INVOICE, WalletApi::issueInvoice);
        s.on(URLConstant.INVOICE_HISTORY_LIST, WalletApi::invoiceHistory);
    }

    // ------------------------------------------------------------------ recharge

    static Object rechargeTiers(Call c) {
        c.user();
        JsonObject data = new JsonObject();
        data.add("configs", c.server.list("rechargeConfList"));
        data.add("rechargeType", c.server.data.get("rechargeType"));
        return data;
    }

    /**
     * Creates an unpaid recharge order for a tier (configId) or a typed amount (inputAmount, with the bonus of the
     * highest tier it reaches) and answers what the payment app needs for it; the balance changes only once paid.
     */
    static Object recharge(Call c, int payType) {
        JsonObject user = c.user();
        JsonArray tiers = c.server.list("rechargeConfList");
        double amount;
        double give = 0;
        if (c.params.containsKey("inputAmount")) {
            amount = c.intParam("inputAmount", 0);
            if (amount <= 0) {
                throw new Refusal(BackendServer.BAD_PARAM, "充值金额不能为0元");
            }
            double reached = 0;
            for (JsonElement e : tiers) {
                JsonObject t = e.getAsJsonObject();
                if (amount >= t.get("rechargeAmount").getAsDouble() && t.get("rechargeAmount").getAsDouble() >= reached) {
                    reached = t.get("rechargeAmount").getAsDouble();
                    give = t.get("giveAmount").getAsDouble();
                }
            }
        } else {
            JsonObject tier = BackendServer.find(tiers, "confId", c.param("configId"));
            if (tier == null) {
                throw new Refusal(BackendServer.REFUSED, "充值档位不存在，请刷新后重试");
            }
            amount = tier.get("rechargeAmount").getAsDouble();
            give = tier.get("giveAmount").getAsDouble();
        }
        JsonArray orders = c.server.list("rechargeOrders");
        JsonObject o = new JsonObject();
        o.addProperty("orderId", BackendServer.nextId(orders, "orderId"));
        o.add("userId", user.get("userId"));
        o.addProperty("payType", payType);
        o.addProperty("amount", amount);
        o.addProperty("giveAmount", give);
        o.addProperty("createTime", now());
        o.addProperty("status", 0);
        orders.add(o);
        return payInfo(payType, "R" + o.get("orderId").getAsString(), amount, "钱包充值");
    }

    /** The user's paid recharges and their bonuses, newest first, by page of 10. */
    static Object rechargeHistory(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : BackendServer.where(c.server.list("recharges"), "userId", userId)) {
            JsonObject v = r.deepCopy();
            v.remove("userId");
            mine.add(v);
        }
        mine.sort((a, b) -> b.get("rechargeId").getAsInt() - a.get("rechargeId").getAsInt());
        return BackendServer.page(mine, c.intParam("pageNo", 1), 10, "rechargeList", "pageCount");
    }

    // ------------------------------------------------------------------ coupons

    /** The user's usable coupons, or the used and expired ones, newest first, by page of 10. */
    static Object coupons(Call c, boolean usable) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject cp : BackendServer.where(c.server.list("coupons"), "userId", userId)) {
            if ((cp.get("validStatus").getAsInt() == 1) == usable) {
                found.add(couponView(cp));
            }
        }
        found.sort((a, b) -> b.get("couponId").getAsInt() - a.get("couponId").getAsInt());
        return BackendServer.page(found, c.intParam("pageNo", 1), 10, "coupons", "pageCount");
    }

    /** Gives the user the coupon an exchange code stands for; each code once per user. */
    static Object exchange(Call c) {
        JsonObject user = c.user();
        String userId = user.get("userId").getAsString();
        JsonObject code = null;
        for (JsonElement e : c.server.list("couponCodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(c.param("couponCode"))) {
                code = e.getAsJsonObject();
            }
        }
        if (code == null) {
            throw new Refusal(BackendServer.REFUSED, "兑换码不存在");
        }
        if (!code.has("usedBy")) {
            code.add("usedBy", new JsonArray());
        }
        for (JsonElement u : code.getAsJsonArray("usedBy")) {
            if (u.getAsString().equals(userId)) {
                throw new Refusal(BackendServer.REFUSED, "该兑换码已使用");
            }
        }
        code.getAsJsonArray("usedBy").add(userId);
        JsonArray coupons = c.server.list("coupons");
        JsonObject cp = new JsonObject();
        cp.addProperty("couponId", BackendServer.nextId(coupons, "couponId"));
        cp.addProperty("userId", userId);
        for (String field : new String[]{"couponType", "couponMode", "name", "amount", "city"}) {
            cp.add(field, code.get(field));
        }
        Calendar day = Calendar.getInstance();
        cp.addProperty("validStartDate", date(day.getTime()));
        day.add(Calendar.DATE, code.get("days").getAsInt());
        cp.addProperty("validDate", date(day.getTime()));
        cp.addProperty("validStatus", 1);
        coupons.add(cp);
        c.message = "兑换成功";
        return null;
    }

    /** The usable coupons for a ticket on a bus line: the ones good in the app's current city (centerId). */
    static Object busCoupons(Call c) {
        JsonObject user = c.user();
        if (BackendServer.find(c.server.list("lines"), "busId", c.param("busId")) == null) {
            throw new Refusal(BackendServer.REFUSED, "线路不存在");
        }
        return fitting(c.server, user, c.header("centerId"));
    }

    /** The usable coupons for the user's shuttle-bus order: the ones good in its run's city. */
    static Object orderCoupons(Call c) {
        JsonObject user = c.user();
        JsonObject order = BackendServer.find(c.server.list("orders"), "orderId", c.param("orderId"));
        if (order == null || !order.get("userId").getAsString().equals(user.get("userId").getAsString())) {
            throw new Refusal(BackendServer.REFUSED, "订单不存在");
        }
        JsonObject rb = BackendServer.find(c.server.list("rbs"), "rbId", order.get("rbId").getAsString());
        return fitting(c.server, user, rb == null ? null : rb.get("centerId").getAsString());
    }

    private static JsonObject fitting(BackendServer s, JsonObject user, String centerId) {
        JsonObject city = centerId == null ? null : BackendServer.find(s.list("cityList"), "centerId", centerId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject cp : BackendServer.where(s.list("coupons"), "userId", user.get("userId").getAsString())) {
            String where = cp.get("city").getAsString();
            if (cp.get("validStatus").getAsInt() == 1
                    && (where.isEmpty() || city == null || where.equals(city.get("cityname").getAsString()))) {
                found.add(couponView(cp));
            }
        }
        return BackendServer.page(found, 1, Math.max(1, found.size()), "coupons", "pageCount");
    }

    private static JsonObject couponView(JsonObject cp) {
        JsonObject v = cp.deepCopy();
        v.remove("userId");
        return v;
    }

    // ------------------------------------------------------------------ invoices

    /** What the user may still invoice: the money paid in by recharges, less the invoices asked for. */
    static double invoiceAmount(BackendServer s, String userId) {
        double open = 0;
        for (JsonObject r : BackendServer.where(s.list("recharges"), "userId", userId)) {
            open += r.get("category").getAsInt() == PAID ? r.get("amount").getAsDouble() : 0;
        }
        for (JsonObject i : BackendServer.where(s.list("invoices"), "userId", userId)) {
            open -= i.has("awaitingPostage") ? 0 : i.get("amount").getAsDouble();
        }
        return Math.round(open * 100) / 100.0;
    }

    /**
     * Records a paper invoice request. From the free-postage amount on it is taken at once; below it the postage
     * is paid first (payType 1 Alipay, 2 WeChat) and the request waits for that payment.
     */
    static Object issueInvoice(Call c) {
        JsonObject user = c.user();
        String userId = user.get("userId").getAsString();
        int amount = c.intParam("amount", 0);
        int low = param(c.server, "LOW_INVOICE_AMOUNT");
        int free = param(c.server, "FREE_EXPRESS_LOW_INVOICE_AMOUNT");
        if (amount < low) {
            throw new Refusal(BackendServer.REFUSED, "开票金额不能低于" + low + "元");
        }
        if (amount > invoiceAmount(c.server, userId)) {
            throw new Refusal(BackendServer.REFUSED, "开票金额不能大于可开发票金额");
        }
        JsonArray invoices = c.server.list("invoices");
        JsonObject i = new JsonObject();
        i.addProperty("sn", BackendServer.nextId(invoices, "sn"));
        i.addProperty("userId", userId);
        i.addProperty("status", 0);
        for (String field : new String[]{"invoHeader", "invoContent", "reciName", "reciPhone", "reciProvince", "reciCity",
                "reciCounty", "reciAddr"}) {
            i.addProperty(field, c.param(field));
        }
        i.addProperty("amount", (double) amount);
        i.addProperty("requestTime", now());
        if (amount >= free) {
            i.addProperty("mailFee", 0.0);
            invoices.add(i);
            c.message = "开票申请已提交，发票将在3个工作日内寄出";
            return null;
        }
        int payType = c.intParam("payType", 0);
        int fee = param(c.server, "INVOICE_EXPRESS_FEE");
        if (payType != 1 && payType != 2) {
            throw new Refusal(BackendServer.REFUSED, "开票金额不足" + free + "元，需支付" + fee + "元邮费");
        }
        if (c.intParam("mailFee", -1) != fee) {
            throw new Refusal(BackendServer.REFUSED, "邮费金额有误，请刷新后重试");
        }
        i.addProperty("payType", payType);
        i.addProperty("mailFee", (double) fee);
        i.addProperty("awaitingPostage", true);
        invoices.add(i);
        return payInfo(payType, "I" + i.get("sn").getAsString(), fee, "发票邮费");
    }

    /** The user's invoice requests that are under way or issued, newest first, by page of 10. */
    static Object invoiceHistory(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject i : BackendServer.where(c.server.list("invoices"), "userId", userId)) {
            if (!i.has("awaitingPostage")) {
                JsonObject v = i.deepCopy();
                v.remove("userId");
                mine.add(v);
            }
        }
        mine.sort((a, b) -> b.get("sn").getAsInt() - a.get("sn").getAsInt());
        return BackendServer.page(mine, c.intParam("pageNo", 1), 10, "invoiceList", "pageCount");
    }

    private static int param(BackendServer s, String type) {
        return BackendServer.find(s.list("globalParamList"), "type", type).get("value").getAsInt();
    }

    // ------------------------------------------------------------------ payment

    /** What the app hands the payment app for an order: Alipay's signed order string, or WeChat's pay request. */
    static JsonObject payInfo(int payType, String orderNo, double amount, String subject) {
        JsonObject data = new JsonObject();
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (payType == 1) {
            String order = "out_trade_no=" + orderNo + "&total_amount=" + String.format(Locale.US, "%.2f", amount)
                    + "&subject=" + subject + "&nonce=" + nonce;
            data.addProperty("alipayString", order);
            // The sign here is a plain SHA-256 hex digest of the order string, made with no key
            // and labelled SHA256. Alipay is different: it signs order strings with the merchant's
            // private key, using RSA or RSA2.
            data.addProperty("sign", sha256(order));
            data.addProperty("signType", "SHA256");
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("partnerid", "pony");
            // The prepayid is built here from the order number. In WeChat Pay, the prepay id is
            // one that WeChat returns from its unified order call.
            p.addProperty("prepayid", "wx" + orderNo);
            p.addProperty("package", "Sign=WXPay");
            p.addProperty("noncestr", nonce);
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is an unkeyed SHA-256 of this object's JSON text. WeChat Pay is different:
            // it computes the sign over the request's key=value fields with the merchant's secret
            // key.
            p.addProperty("sign", sha256(p.toString()));
            data.add("payParas", p);
        }
        return data;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
