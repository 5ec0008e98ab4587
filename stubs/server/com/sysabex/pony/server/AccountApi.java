// Stands in for the backend's account area: SMS-code login, profile, portrait, logout, feedback and messages.
package com.sysabex.pony.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer.Call;
import com.sysabex.pony.server.BackendServer.Refusal;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        s.on(URLConstant.ACCOUNT_GET_CODE, AccountApi::validCode);
        s.on(URLConstant.ACCOUNT_VERIFY_LOGIN, AccountApi::login);
        s.on(URLConstant.ACCOUNT_USER, AccountApi::info);
        s.on(URLConstant.ACCOUNT_USER_CHANGE, AccountApi::update);
        s.on(URLConstant.ACCOUNT_USER_HEADIMG_CHANGE, AccountApi::portrait);
        s.on(URLConstant.ACCOUNT_LOGOUT, AccountApi::logout);
        s.on(URLConstant.FEED_BACK, AccountApi::feedback);
        s.on(URLConstant.GET_HISTORY_MSG, AccountApi::messages);
    }

    /** Issues a 6-digit code for the phone and prints it, as no SMS can be sent from here. */
    static Object validCode(Call c) {
        String mobile = mobile(c);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        c.server.smsCodes.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        c.message = "验证码已发送";
        return null;
    }

    /** Checks the code, creates the user on a first login and issues a new token (the old one goes stale). */
    static Object login(Call c) {
        String mobile = mobile(c);
        String code = c.param("code");
        if (!code.equals(c.server.smsCodes.get(mobile))) {
            throw new Refusal(BackendServer.BAD_CODE, "验证码错误");
        }
        c.server.smsCodes.remove(mobile);
        JsonObject user = BackendServer.find(c.server.list("users"), "mobile", mobile);
        int register = 0;
        if (user == null) {
            register = 1;
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(BackendServer.nextId(c.server.list("users"), "userId")));
            user.addProperty("mobile", mobile);
            user.addProperty("nickName", mobile.substring(0, 3) + "****" + mobile.substring(7));
            user.addProperty("sex", "");
            user.addProperty("portrait", "");
            user.addProperty("wallet", 0.0);
            user.addProperty("status", 1);
            user.addProperty("inviteCode", Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase());
            c.server.list("users").add(user);
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject data = new JsonObject();
        data.add("userInfo", view(c.server, user));
        data.addProperty("register", register);
        c.message = "登录成功";
        return data;
    }

    /** The user's profile; the token must be the one last issued. */
    static Object info(Call c) {
        JsonObject user = c.user();
        if (!user.get("token").getAsString().equals(c.header("app_token"))) {
            throw new Refusal(BackendServer.STALE_TOKEN, "您的账号已在其他设备登录，请重新登录");
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", view(c.server, user));
        return data;
    }

    static Object update(Call c) {
        JsonObject user = c.user();
        boolean changed = false;
        for (String field : new String[]{"nickName", "sex", "name", "email"}) {
            if (c.params.containsKey(field)) {
                user.addProperty(field, c.param(field));
                changed = true;
            }
        }
        if (!changed) {
            throw new Refusal(BackendServer.BAD_PARAM, "没有要修改的内容");
        }
        c.message = "修改成功";
        return null;
    }

    /** Keeps the uploaded picture and makes it the user's portrait, served back under its path. */
    static Object portrait(Call c) {
        JsonObject user = c.user();
        byte[] file = c.files.get("file");
        if (file == null || file.length == 0) {
            throw new Refusal(BackendServer.BAD_PARAM, "缺少参数file");
        }
        String path = c.server.storeUpload("portrait-" + user.get("userId").getAsString() + "-" + System.nanoTime() + ".jpg", file);
        user.addProperty("portrait", path);
        c.message = "头像已更新";
        return null;
    }

    static Object logout(Call c) {
        c.user().remove("token");
        c.message = "已退出登录";
        return null;
    }

    static Object feedback(Call c) {
        JsonObject user = c.user();
        JsonObject f = new JsonObject();
        f.addProperty("userId", user.get("userId").getAsString());
        f.addProperty("content", c.param("content"));
        f.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.server.list("feedbacks").add(f);
        c.message = "感谢您的反馈";
        return null;
    }

    /** The user's messages, newest first, by page of 10; the ones sent are read from then on. */
    static Object messages(Call c) {
        String userId = c.user().get("userId").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : BackendServer.where(c.server.list("messages"), "userId", userId)) {
            mine.add(m.deepCopy());
        }
        mine.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        JsonObject page = BackendServer.page(mine, c.intParam("pageNo", 1), 10, "messageList", "pageCount");
        for (JsonElement m : page.getAsJsonArray("messageList")) {
            m.getAsJsonObject().remove("userId");
            String id = m.getAsJsonObject().get("messageId").getAsString();
            BackendServer.find(c.server.list("messages"), "messageId", id).addProperty("isRead", 1);
        }
        return page;
    }

    private static String mobile(Call c) {
        String mobile = c.param("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(BackendServer.BAD_PARAM, "请输入正确的手机号");
        }
        return mobile;
    }

    /** The user as UserInfoEntity.User declares it, with the counts worked out from the other areas. */
    static JsonObject view(BackendServer s, JsonObject user) {
        String userId = user.get("userId").getAsString();
        JsonObject v = user.deepCopy();
        int unread = 0;
        for (JsonObject m : BackendServer.where(s.list("messages"), "userId", userId)) {
            unread += m.get("isRead").getAsInt() == 0 ? 1 : 0;
        }
        int coupons = 0;
        for (JsonObject cp : BackendServer.where(s.list("coupons"), "userId", userId)) {
            coupons += cp.get("validStatus").getAsInt() == 1 ? 1 : 0;
        }
        v.addProperty("messageCount", unread);
        v.addProperty("couponCount", coupons);
        v.addProperty("invoiceAmount", WalletApi.invoiceAmount(s, userId));
        v.addProperty("usableTicketCount", TicketApi.tickets(s, userId, false).size());
        return v;
    }
}
