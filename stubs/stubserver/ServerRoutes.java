package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's paths, one per task the app registers (see ApiServer).
 */
class ServerRoutes {
    private static final String FILES = "http://files.app.example/";

    static void register(final ApiServer s) throws Exception {
        s.settings.put("dialPrice", 100).put("bolGameDial", 1).put("versionCode", 1).put("versionName", "1.0")
                .put("backupHost", "backup.service.example").put("errorThd", 10).put("imTimeOut", 30)
                .put("statusPollingTime", 30).put("waitPollingTime", 5).put("zmsgPollingTime", 3)
                .put("questionVersion", 1).put("startPicUrl", "").put("redirectUrl", "http://www.portal.example/weibo")
                .put("timeLimitFlag", 0);
        final JSONArray items = new JSONArray()
                .put(item("1", "100金币", 100, "6元", 0)).put(item("2", "600金币", 600, "30元", 0))
                .put(item("3", "6000金币", 6000, "298元", 1));
        final JSONObject grouponItem = item("9", "两人团1200金币", 1200, "30元", 0);

        // 1001001: login by a sign-in token (1 Weibo, 3 QQ), a WeChat code (2) or a phone code (4)
        s.route("u/login", r -> {
            String account;
            switch (r.param("type")) {
                case "1":
                    account = "weibo:" + r.param("accessToken");
                    break;
                case "2":
                    account = "wx:" + r.param("code");
                    break;
                case "3":
                    account = "qq:" + r.param("openId");
                    break;
                case "4":
                    Object code = r.session.get("vcode");
                    if (code == null || !code.equals(r.param("verifyCode"))) {
                        throw new ApiServer.ApiError(1001, "验证码错误");
                    }
                    r.session.remove("vcode");
                    account = "phone:" + r.session.get("vcodeTo");
                    break;
                default:
                    throw new ApiServer.ApiError(400, "不支持的登录方式");
            }
            if (account.endsWith(":")) {
                throw new ApiServer.ApiError(400, "登录凭证为空");
            }
            String uid = s.accountOwner(account);
            JSONObject user = uid == null ? s.newUser(account) : s.user(uid);
            // a sex chosen before this login goes to the account it creates
            Object sex = r.session.remove("sex");
            if (uid == null && sex != null) {
                user.getJSONObject("userBase").put("sex", sex);
            }
            uid = user.getJSONObject("userBase").getString("uId");
            r.session.put("uid", uid);
            int needReg = user.getJSONObject("userBase").getString("nickName").isEmpty() ? 1 : 0;
            int survey = needReg == 0 && !s.surveyAnswers().containsKey(uid) ? 1 : 0;
            return new JSONObject().put("uId", uid).put("needReg", needReg).put("bolSurvey", survey).put("user", user);
        });

        // 1001004: a login code by text message; the number's key is hidden in the app, so the code
        // belongs to the session that asked for it
        s.route("sys/vcode", r -> {
            r.session.put("vcodeTo", r.param("phoneNum").isEmpty() ? "session:" + r.session.get("sid") : r.param("areaCode") + r.param("phoneNum"));
            r.session.put("vcode", s.sendCode(r.param("areaCode") + " " + r.param("phoneNum")));
            return new JSONObject();
        });

        // 1001008: resume stat; counts the user's returns to the foreground
        s.route("sys/resume", r -> {
            String uid = r.session.containsKey("uid") ? (String) r.session.get("uid") : r.param("uId");
            Map<String, Integer> counts = s.resumeCounts();
            int count = counts.containsKey(uid) ? counts.get(uid) + 1 : 1;
            counts.put(uid, count);
            return new JSONObject().put("counter", count);
        });

        // 1003010: the logged-in user's profile
        s.route("u/info", r -> new JSONObject().put("user", s.user(ApiServer.uid(r))));

        // 1043001: profile update; nicknames are unique and at most 16 characters. Before a login
        // only the sex may be sent: the session keeps it for the account its next login creates.
        s.route("u/update", r -> {
            if (!r.session.containsKey("uid") && r.params.containsKey("sex")) {
                r.session.put("sex", Integer.parseInt(r.param("sex")));
                return new JSONObject();
            }
            String uid = ApiServer.uid(r);
            JSONObject base = s.user(uid).getJSONObject("userBase");
            String nickName = r.params.get("nickName");
            if (nickName != null) {
                if (nickName.isEmpty() || nickName.length() > 16) {
                    throw new ApiServer.ApiError(1101, "昵称须为1到16个字");
                }
                for (String other : s.allUids()) {
                    if (!other.equals(uid) && nickName.equals(s.user(other).getJSONObject("userBase").getString("nickName"))) {
                        throw new ApiServer.ApiError(1102, "昵称已被使用");
                    }
                }
                base.put("nickName", nickName);
            }
            if (r.params.containsKey("sex")) {
                base.put("sex", Integer.parseInt(r.param("sex")));
            }
            if (r.params.containsKey("portraitKey")) {
                if (s.file(r.param("portraitKey")) == null) {
                    throw new ApiServer.ApiError(1103, "头像不存在");
                }
                base.put("portraitUrl", FILES + r.param("portraitKey"));
            }
            return new JSONObject().put("user", s.user(uid));
        });

        // 1004003: picture upload; answers the stored picture's key
        s.route("u/upload", r -> {
            ApiServer.uid(r);
            return new JSONObject().put("key", s.storeFile(ApiServer.fileParam(r, "picFile")));
        });

        // 1007004: chat picture upload; answers the picture's URL
        s.route("c/upload", r -> {
            ApiServer.uid(r);
            return new JSONObject().put("url", FILES + s.storeFile(ApiServer.fileParam(r, "picFile")));
        });

        // 1040006: chat message to a known user; banned senders are refused
        s.route("c/send", r -> {
            String uid = ApiServer.uid(r);
            if (s.isBanned(uid)) {
                throw new ApiServer.ApiError(1201, "你已被禁言");
            }
            if (s.user(r.param("yUId")) == null) {
                throw new ApiServer.ApiError(1202, "用户不存在");
            }
            if (r.param("content").isEmpty()) {
                throw new ApiServer.ApiError(1203, "内容为空");
            }
            JSONObject msg = s.sendChat(uid, r.param("yUId"), Integer.parseInt(r.param("mType")), r.param("content"),
                    Long.parseLong(r.param("localMId")),
                    r.params.containsKey("width") ? Integer.parseInt(r.param("width")) : 0,
                    r.params.containsKey("height") ? Integer.parseInt(r.param("height")) : 0);
            return new JSONObject().put("chat", new JSONObject().put("chatMsg", new JSONArray().put(msg)));
        });

        // 1044001: the mall for the logged-in user
        s.route("mall/items", r -> {
            String uid = ApiServer.uid(r);
            JSONObject user = s.user(uid);
            JSONObject mall = new JSONObject().put("chargeDesc", "余额 " + user.optInt("coins") + " 金币")
                    .put("timeLimitFlag", s.settings.getInt("timeLimitFlag")).put("tgShareFlag", 0)
                    .put("isBan", s.isBanned(uid) ? 1 : 0).put("bolBindWx", 0)
                    .put("itemList", new JSONObject().put("title", "金币").put("item", items))
                    .put("itemListTg", new JSONObject().put("title", "两人团").put("item", new JSONArray().put(grouponItem)));
            return new JSONObject().put("mall", mall);
        });

        // 1033000: an order; pType 2 Alipay, 3 WeChat Pay (not for high-priced items)
        s.route("pay/order", r -> {
            String uid = ApiServer.uid(r);
            if (s.isBanned(uid)) {
                throw new ApiServer.ApiError(1301, "你已被禁止购买");
            }
            JSONObject item = find(items, r.param("itemId"));
            if (item == null && grouponItem.getString("itemId").equals(r.param("itemId"))) {
                item = grouponItem;
            }
            if (item == null) {
                throw new ApiServer.ApiError(1302, "商品不存在");
            }
            String pType = r.param("pType");
            if ("3".equals(pType) && item.getInt("isHighPrice") == 1) {
                throw new ApiServer.ApiError(1303, "大额商品仅支持支付宝支付");
            }
            String orderId = "o" + s.nextMsgId();
            s.orders().put(orderId, new JSONObject().put("uid", uid).put("item", item).put("state", "created"));
            JSONObject order = new JSONObject().put("orderId", orderId);
            if ("3".equals(pType)) {
                order.put("weixin", new JSONObject().put("appId", "wx-app").put("partnerId", "p1").put("prepayId", "pre" + orderId)
                        .put("nonceStr", orderId).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("packageValue", "Sign=WXPay").put("sign", Integer.toHexString(orderId.hashCode())));
            } else if ("2".equals(pType)) {
                order.put("ali", "out_trade_no=\"" + orderId + "\"&subject=\"" + item.getString("name")
                        + "\"&total_fee=\"" + item.getString("priceStr") + "\"");
            } else {
                throw new ApiServer.ApiError(1304, "不支持的支付方式");
            }
            return new JSONObject().put("order", order);
        });

        // 1033001: the pay result of an order; a paid order adds its coins and gets a share link
        s.route("pay/result", r -> {
            String uid = ApiServer.uid(r);
            JSONObject order = s.orders().get(r.param("orderId"));
            if (order == null || !order.getString("uid").equals(uid)) {
                throw new ApiServer.ApiError(1305, "订单不存在");
            }
            JSONObject item = order.getJSONObject("item");
            boolean paid = "1".equals(r.param("pResult"));
            if (paid && !"paid".equals(order.getString("state"))) {
                JSONObject user = s.user(uid);
                user.put("coins", user.optInt("coins") + item.getInt("coins"));
            }
            order.put("state", paid ? "paid" : "failed");
            return new JSONObject().put("itemName", item.getString("name"))
                    .put("tgShareUrl", paid ? "http://www.portal.example/share?order=" + r.param("orderId") : "");
        });

        // 1040010 / 1040011: the survey and its answer
        s.route("survey/list", r -> {
            ApiServer.uid(r);
            JSONArray options = new JSONArray();
            String[] values = {"聊天交友", "找人倾诉", "随便看看"};
            for (int i = 0; i < values.length; i++) {
                options.put(new JSONObject().put("optionKey", String.valueOf(i + 1)).put("optionValue", values[i]));
            }
            return new JSONObject().put("survey", new JSONObject().put("title", "你来这里想做什么？").put("type", 1).put("optionList", options));
        });
        s.route("survey/answer", r -> {
            String uid = ApiServer.uid(r);
            int key = Integer.parseInt(r.param("optionKey").isEmpty() ? "0" : r.param("optionKey"));
            if (key < 1 || key > 3) {
                throw new ApiServer.ApiError(1401, "无效的选项");
            }
            s.surveyAnswers().put(uid, key);
            return new JSONObject();
        });

        // 1003005-1003008: phone binding; legal numbers are digits, 11 of them starting with 1 for +86
        s.route("u/phonecheck", r -> {
            String uid = ApiServer.uid(r);
            String phone = r.param("phoneNum");
            if (!phone.matches("\\d{5,15}") || ("+86".equals(r.param("areaCode")) && !phone.matches("1\\d{10}"))) {
                return new JSONObject().put("status", 9);
            }
            String owner = s.phoneOwners().get(r.param("areaCode") + phone);
            return new JSONObject().put("status", owner == null ? 1 : owner.equals(uid) ? 3 : 2);
        });
        s.route("u/phonepin", r -> {
            ApiServer.uid(r);
            String phone = r.param("areaCode") + r.param("phoneNum");
            r.session.put("pin:" + phone, s.sendCode(r.param("areaCode") + " " + r.param("phoneNum")));
            return new JSONObject();
        });
        s.route("u/phonebind", r -> {
            String uid = ApiServer.uid(r);
            String phone = r.param("areaCode") + r.param("phoneNum");
            Object pin = r.session.get("pin:" + phone);
            if (pin == null || !pin.equals(r.param("pin"))) {
                throw new ApiServer.ApiError(1501, "验证码错误");
            }
            r.session.remove("pin:" + phone);
            JSONObject base = s.user(uid).getJSONObject("userBase");
            s.phoneOwners().values().remove(uid);
            s.phoneOwners().remove(phone);
            s.phoneOwners().put(phone, uid);
            base.put("phoneNum", r.param("phoneNum"));
            return new JSONObject();
        });
        s.route("u/phoneunbind", r -> {
            String uid = ApiServer.uid(r);
            s.phoneOwners().values().remove(uid);
            s.user(uid).getJSONObject("userBase").remove("phoneNum");
            return new JSONObject();
        });

        // 1041003: cancel the call this user placed
        s.route("call/cancel", r -> {
            ApiServer.uid(r);
            if (r.param("targetId").isEmpty()) {
                throw new ApiServer.ApiError(1601, "没有呼叫对象");
            }
            return new JSONObject().put("targetId", Long.parseLong(r.param("targetId")));
        });

        // 1001000: sys init, for a logged-in user
        s.route("sys/init", r -> {
            JSONObject user = s.user(ApiServer.uid(r));
            JSONObject set = s.settings;
            String backup = set.getString("backupHost");
            int thd = set.getInt("errorThd");
            JSONObject conf = new JSONObject().put("longConnectStrategy", 0).put("libcurlHttpStrategy", 0)
                    .put("cdpUploadNetworkLog", 0).put("imTimeOut", set.getInt("imTimeOut"))
                    .put("peldarelErrorThd", thd).put("mediaErrorThd", thd).put("pipeErrorThd", thd).put("payErrorThd", thd)
                    .put("peldarelIp", backup).put("mediaIp", backup).put("pipeIp", backup).put("payIp", backup);
            return new JSONObject()
                    .put("appConfig", new JSONObject().put("csUser", s.user(s.getCsUid())).put("dialPrice", set.getInt("dialPrice")))
                    .put("version", new JSONObject().put("versionCode", set.getInt("versionCode")).put("versionName", set.getString("versionName")))
                    .put("switchConfig", new JSONObject().put("bolGameDial", set.getInt("bolGameDial")))
                    .put("conf", conf)
                    .put("share", new JSONObject().put("redirectUrl", set.getString("redirectUrl")))
                    .put("statusPollingTime", set.getInt("statusPollingTime"))
                    .put("waitPollingTime", set.getInt("waitPollingTime"))
                    .put("zmsgPollingTime", set.getInt("zmsgPollingTime"))
                    .put("needReg", user.getJSONObject("userBase").getString("nickName").isEmpty() ? 1 : 0);
        });

        // 1013001: strategy sync
        s.route("sys/syncext", r -> new JSONObject().put("conf", new JSONObject()
                .put("questionVersion", s.settings.getInt("questionVersion"))
                .put("startPicUrl", s.settings.getString("startPicUrl"))
                .put("clientIP", r.remoteAddress).put("bolMonitor", 0)));

        // 1007001: poll; the chat messages addressed to the user after lastMId, one IMChatData per sender
        s.route("m/poll", r -> {
            JSONArray chat = s.chat(ApiServer.uid(r));
            long lastMId = Long.parseLong(r.param("lastMId").isEmpty() ? "0" : r.param("lastMId"));
            Map<String, JSONArray> bySender = new LinkedHashMap<>();
            for (int i = 0; i < chat.length(); i++) {
                JSONObject msg = chat.getJSONObject(i);
                if (msg.getInt("isSelf") == 0 && msg.getLong("mId") > lastMId) {
                    bySender.computeIfAbsent(msg.getString("yUId"), k -> new JSONArray()).put(msg);
                }
            }
            JSONArray chatList = new JSONArray();
            for (Map.Entry<String, JSONArray> e : bySender.entrySet()) {
                chatList.put(new JSONObject().put("user", s.user(e.getKey())).put("msgNewNum", e.getValue().length())
                        .put("msgList", new JSONObject().put("msg", e.getValue()).put("msgNum", e.getValue().length())));
            }
            return new JSONObject().put("chatList", chatList);
        });
    }

    private static JSONObject item(String id, String name, int coins, String price, int highPrice) throws Exception {
        return new JSONObject().put("itemId", id).put("name", name).put("desc", coins + "金币").put("coins", coins)
                .put("priceStr", price).put("isHighPrice", highPrice);
    }

    private static JSONObject find(JSONArray items, String itemId) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("itemId").equals(itemId)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
