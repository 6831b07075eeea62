// Stand-in for the app's own back-end server ("cleaner-main"), which is not served here: a small
// HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps accounts, coins, config,
// feedback and the junk-path knowledge in memory, and answers each path the app calls from what it
// was sent and what it holds. The app finds it through the "server_base_url" setting
// (BaseNetDataUtils, default http://127.0.0.1:8765). Start: CleanerServer.start(port) (0 = any free
// port) from a test (src/test/.../net/CleanerServerRule does it and points the setting at it), or
// `java com.lorvaria.server.CleanerServer [port]`.
// It also stands in for the reward front-end service (scenead_frontend_service), whose pages the
// withdraw screens and Home's sign-in tab load: plain HTML pages for signing in, withdrawing, the
// withdraw result and the withdraw history, which call the app through the page bridge.
package com.lorvaria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CleanerServer {
    public static final int DEFAULT_PORT = 8765;
    /** 新手奖励 3.88 元 = 38800 现金豆 */
    public static final long NEWBIE_REWARD = 38800;
    public static final long TASK_REWARD = 100;
    private static final Set<String> GENERIC_PARTS = new HashSet<>(Arrays.asList("com", "cn", "org", "net", "android", "app", "apps", "mobile", "client"));
    private static final Set<String> CACHE_NAMES = new HashSet<>(Arrays.asList("cache", "caches", ".cache", "temp", "tmp", ".tmp", "log", "logs", ".thumbnails", "thumb", "thumbs"));
    private static final Set<String> AD_NAMES = new HashSet<>(Arrays.asList("ad", "ads", ".ad", "adcache", "advert", "splash", "gdt", "admob"));

    static class User {
        String userId, token, deviceId, mobileName, nickName, avatarUrl, wxOpenid;
        long coin;
        double remain;
        int couponMoney, signCount;
        Long lastSign;
        boolean newbieReceived, receiveCoupon;
        final Map<String, String> taskDays = new HashMap<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
    }

    /** 业务错误：HTTP 状态码和给用户看的信息 */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, String> tokenToUser = new HashMap<>();
    private final Map<String, String> deviceToUser = new HashMap<>();
    private final Map<String, JsonObject> activations = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Set<String> auditChannels = new HashSet<>();
    private final Map<String, String> appNames = new LinkedHashMap<>();
    private final Set<String> sdCardPaths = new LinkedHashSet<>();
    private final Map<String, Map<String, JsonObject>> folderListings = new HashMap<>();
    private int firstCleanPathType = 1;
    private long clockOffset;
    private int orderCount;

    private CleanerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/", this::handle);
        server.start();
    }

    public static CleanerServer start(int port) throws IOException {
        return new CleanerServer(port);
    }

    public static void main(String[] args) throws IOException {
        CleanerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("cleaner server on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 把某个渠道列为审核中：该渠道的请求得到审核模式 */
    public synchronized void addAuditChannel(String channel) {
        auditChannels.add(channel);
    }

    public synchronized void setFirstCleanPathType(int type) {
        firstCleanPathType = type;
    }

    public synchronized List<JsonObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith(PAGES)) {
            page(exchange);
            return;
        }
        JsonObject response = new JsonObject();
        int code = 200;
        try {
            // 路径为 /服务名/接口路径，按接口路径分发
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            JsonElement body = new JsonParser().parse(read(exchange.getRequestBody()));
            if (slash < 0 || !body.isJsonObject()) {
                throw new ApiError(400, "请求格式错误");
            }
            JsonObject data;
            synchronized (this) {
                data = route(path.substring(slash + 1), body.getAsJsonObject(), response);
            }
            if (data != null) {
                response.add("data", data);
            }
            response.add("result", result(1, "ok"));
        } catch (ApiError e) {
            code = e.code;
            response.add("result", result(0, e.getMessage()));
        } catch (RuntimeException e) {
            code = 400;
            response.add("result", result(0, "请求格式错误"));
        }
        send(exchange, code, "application/json; charset=utf-8", response.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String api, JsonObject body, JsonObject response) throws ApiError {
        JsonObject phead = body.has("phead") ? body.getAsJsonObject("phead") : new JsonObject();
        switch (api) {
            case "api/user/auto-login":
                return userJson(deviceUser(phead));
            case "api/user/info":
                return userJson(user(phead));
            case "api/user/check-new": {
                JsonObject data = new JsonObject();
                data.addProperty("finishTask", user(phead).newbieReceived);
                data.addProperty("cashBean", NEWBIE_REWARD);
                return data;
            }
            case "api/user/newbie-reward": {
                User user = user(phead);
                if (user.newbieReceived) {
                    throw new ApiError(400, "新手奖励已领取");
                }
                user.newbieReceived = true;
                user.coin += NEWBIE_REWARD;
                return reward(user, NEWBIE_REWARD, true);
            }
            case "api/task/finish": {
                User user = user(phead);
                String taskKey = string(body, "taskKey");
                if (taskKey.isEmpty()) {
                    throw new ApiError(400, "缺少任务");
                }
                boolean earnedBefore = today().equals(user.taskDays.get(taskKey));
                user.taskDays.put(taskKey, today());
                if (!earnedBefore) {
                    user.coin += TASK_REWARD;
                }
                return reward(user, earnedBefore ? 0 : TASK_REWARD, true);
            }
            case "api/audit/status":
                response.addProperty("data", auditChannels.contains(string(phead, "channel")));
                return null;
            case "api/config/list":
                response.add("data", configList(phead, body.has("type") ? body.get("type").getAsInt() : -1));
                return null;
            case "api/user/bind-wx": {
                User user = user(phead);
                user.nickName = string(body, "name");
                user.avatarUrl = string(body, "iconUrl");
                return userJson(user);
            }
            case "api/user/wx-login":
                return wxLogin(phead, body);
            case "api/user/select-device":
                return selectDevice(phead, body);
            case "api/device/activate": {
                String deviceId = deviceId(phead);
                JsonObject record = activations.get(deviceId);
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("deviceid", deviceId);
                    record.addProperty("model", string(phead, "model"));
                    record.addProperty("firstActivateTime", System.currentTimeMillis());
                    activations.put(deviceId, record);
                }
                return record;
            }
            case "api/cleaner/feedback": {
                String content = string(body, "content").trim();
                if (content.isEmpty()) {
                    throw new ApiError(400, "反馈内容不能为空");
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("id", feedbacks.size() + 1);
                feedback.addProperty("deviceid", string(phead, "deviceid"));
                feedback.addProperty("contact", string(body, "contact"));
                feedback.addProperty("content", content);
                feedback.add("type", body.get("type"));
                feedback.addProperty("time", System.currentTimeMillis());
                feedbacks.add(feedback);
                return feedback;
            }
            case "api/cleaner/upload-init":
                for (JsonElement app : array(body, "apps")) {
                    JsonObject o = app.getAsJsonObject();
                    appNames.put(string(o, "packageName"), o.has("appName") ? string(o, "appName") : string(o, "packageName"));
                }
                for (JsonElement p : array(body, "paths")) {
                    sdCardPaths.add(p.getAsString());
                }
                return null;
            case "api/cleaner/get-catalog":
                response.add("items", catalog(array(body, "paths")));
                return null;
            case "api/cleaner/upload-periodically": {
                JsonObject items = body.getAsJsonObject("items");
                String pkg = string(items.getAsJsonObject("app"), "packageName");
                Map<String, JsonObject> listings = folderListings.computeIfAbsent(pkg, k -> new LinkedHashMap<>());
                for (JsonElement folder : array(items, "path")) {
                    listings.put(string(folder.getAsJsonObject(), "path"), folder.getAsJsonObject());
                }
                return null;
            }
            case "api/cleaner/get-killing-paths":
                response.add("items", killingPaths(array(body, "apps")));
                return null;
            default:
                throw new ApiError(404, "未知接口: " + api);
        }
    }

    // ---------------------------------------------------------------- accounts

    private static String deviceId(JsonObject phead) throws ApiError {
        String deviceId = string(phead, "deviceid");
        if (deviceId.isEmpty()) {
            throw new ApiError(400, "缺少设备标识");
        }
        return deviceId;
    }

    /** 设备对应的账户，没有时创建 */
    private User deviceUser(JsonObject phead) throws ApiError {
        String deviceId = deviceId(phead);
        User user = usersById.get(deviceToUser.get(deviceId));
        if (user == null) {
            user = new User();
            user.userId = "u" + (usersById.size() + 1);
            user.token = UUID.randomUUID().toString().replace("-", "");
            user.deviceId = deviceId;
            user.mobileName = string(phead, "model");
            usersById.put(user.userId, user);
            tokenToUser.put(user.token, user.userId);
            deviceToUser.put(deviceId, user.userId);
        }
        return user;
    }

    /** 带登录凭证时为凭证对应的账户（凭证无效则要求重新登录），否则为设备的账户 */
    private User user(JsonObject phead) throws ApiError {
        String token = string(phead, "accessToken");
        if (token.isEmpty()) {
            return deviceUser(phead);
        }
        User user = usersById.get(tokenToUser.get(token));
        if (user == null) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        return user;
    }

    private User openidUser(String openid) {
        for (User user : usersById.values()) {
            if (openid.equals(user.wxOpenid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * 微信账号没绑过账户时绑定当前设备的账户；已绑在别的设备的账户上时，返回两个账户让用户选
     */
    private JsonObject wxLogin(JsonObject phead, JsonObject body) throws ApiError {
        String openid = string(body, "openid");
        if (openid.isEmpty()) {
            throw new ApiError(400, "微信授权信息缺失");
        }
        User current = user(phead);
        User bound = openidUser(openid);
        JsonObject data = new JsonObject();
        if (bound != null && bound != current) {
            data.addProperty("many", true);
            data.addProperty("wxNickName", string(body, "name"));
            data.addProperty("wxOpenid", openid);
            JsonArray list = new JsonArray();
            list.add(deviceDto(current));
            list.add(deviceDto(bound));
            data.add("list", list);
            return data;
        }
        current.wxOpenid = openid;
        current.nickName = string(body, "name");
        current.avatarUrl = string(body, "iconUrl");
        data.addProperty("many", false);
        data.add("user", userJson(current));
        return data;
    }

    /** 选定的账户绑定微信并成为本设备的账户，另一个账户解除微信绑定 */
    private JsonObject selectDevice(JsonObject phead, JsonObject body) throws ApiError {
        String openid = string(body, "wxOpenid");
        User chosen = usersById.get(tokenToUser.get(string(body, "token")));
        User current = usersById.get(deviceToUser.get(deviceId(phead)));
        User bound = openid.isEmpty() ? null : openidUser(openid);
        if (chosen == null || bound == null || (chosen != current && chosen != bound)) {
            throw new ApiError(400, "账户不可选择");
        }
        User other = chosen == current ? bound : current;
        if (other != null && other != chosen) {
            other.wxOpenid = null;
        }
        chosen.wxOpenid = openid;
        deviceToUser.put(deviceId(phead), chosen.userId);
        return userJson(chosen);
    }

    private static JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.userId);
        o.addProperty("accessToken", user.token);
        o.addProperty("nickName", user.nickName);
        o.addProperty("avatarUrl", user.avatarUrl);
        o.addProperty("wxOpenid", user.wxOpenid);
        o.addProperty("coin", user.coin);
        o.addProperty("signCount", user.signCount);
        o.addProperty("lastSign", user.lastSign);
        o.addProperty("receiveCoupon", user.receiveCoupon);
        return o;
    }

    private static JsonObject deviceDto(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("mobileName", user.mobileName);
        o.addProperty("remain", String.format(Locale.US, "%.2f", user.remain));
        o.addProperty("coin", user.coin);
        o.addProperty("couponMoney", user.couponMoney);
        o.addProperty("token", user.token);
        return o;
    }

    private static JsonObject reward(User user, long coin, boolean earnCoin) {
        JsonObject o = new JsonObject();
        o.addProperty("coin", coin);
        o.addProperty("totalCoin", user.coin);
        o.addProperty("earnCoin", earnCoin);
        return o;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- reward front-end pages

    private static final String PAGES = "/scenead_frontend_service/";
    private static final String SIGN_PAGE = "4";
    /** 连续签到 7 天激活的红包（元） */
    public static final int SIGN_COUPON = 5;

    /** 把服务器的时钟往后拨几天，签到按它算日子（测试里用来过天） */
    public synchronized void passDays(int days) {
        clockOffset += days * 24L * 3600 * 1000;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private boolean signedToday(User user) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return user.lastSign != null && day.format(new Date(user.lastSign)).equals(day.format(new Date(now())));
    }

    /** 页面按地址里的 accessToken 认出用户；sign 是签到按钮的表单，withdraw 是提现按钮的请求，其余是 common?funid= 的页面 */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PAGES.length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String token = query.containsKey("accessToken") ? query.get("accessToken") : "";
        synchronized (this) {
            User user = usersById.get(tokenToUser.get(token));
            if (path.equals("sign")) {
                // 每天一次：签到数加一；满 7 天且红包没领过时激活红包
                if (user != null && !signedToday(user)) {
                    user.signCount++;
                    user.lastSign = now();
                    if (user.signCount >= 7 && !user.receiveCoupon) {
                        user.couponMoney = SIGN_COUPON;
                    }
                }
                exchange.getResponseHeaders().set("Location", "common?funid=" + SIGN_PAGE + "&accessToken=" + token);
                send(exchange, 303, "text/plain; charset=utf-8", "签到页");
            } else if (path.equals("withdraw")) {
                try {
                    send(exchange, 200, "application/json; charset=utf-8", withdraw(user).toString());
                } catch (ApiError e) {
                    send(exchange, e.code, "application/json; charset=utf-8", result(0, e.getMessage()).toString());
                }
            } else {
                String html = pageHtml(query.get("funid"), user, token);
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "页面不存在" : html);
            }
        }
    }

    /** 提现激活的红包：要先绑定微信；生成订单，红包记为已领 */
    private JsonObject withdraw(User user) throws ApiError {
        if (user == null) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        if (user.wxOpenid == null) {
            throw new ApiError(400, "请先登录微信");
        }
        if (user.couponMoney <= 0) {
            throw new ApiError(400, "连续签到7天激活红包后可提现");
        }
        JsonObject order = new JsonObject();
        order.addProperty("amount", user.couponMoney);
        order.addProperty("orderNo", "W" + now() / 1000 + (++orderCount));
        order.addProperty("time", now());
        user.couponMoney = 0;
        user.receiveCoupon = true;
        user.withdrawals.add(order);
        return order;
    }

    /** funid 4 签到，5 提现，6 提现成功（数据来自 App 的 getWithdrawSuccessParams），7 提现明细；没有登录时请用户登录 */
    private String pageHtml(String funid, User user, String token) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>\n"
                + "<script>function call(m, o) { return sceneAdSDK.call(m, JSON.stringify(o || {})); }</script>\n");
        if (user == null) {
            b.append("<p>请先登录</p><button onclick=\"call('login')\">立即登录</button>\n");
        } else if (SIGN_PAGE.equals(funid)) {
            b.append("<p>已签到 ").append(user.signCount).append(" 天，连续签到7天得").append(SIGN_COUPON).append("元红包</p>\n");
            b.append(signedToday(user) ? "<p>今日已签到</p>\n"
                    : "<form method=\"post\" action=\"sign?accessToken=" + token + "\"><button>签到</button></form>\n");
        } else if ("5".equals(funid)) {
            b.append("<p>可提现 ").append(user.couponMoney).append(" 元</p>\n");
            if (user.wxOpenid == null) {
                b.append("<button onclick=\"call('login')\">立即登录</button>\n");
            } else if (user.couponMoney > 0) {
                b.append("<button onclick=\"withdraw()\">提现</button>\n<script>function withdraw() {\n"
                        + "  var x = new XMLHttpRequest(); x.open('POST', 'withdraw?accessToken=" + token + "', false); x.send();\n"
                        + "  var o = JSON.parse(x.responseText); if (x.status == 200) call('gotoSuccessPage', o); else alert(o.msg);\n"
                        + "}</script>\n");
            }
            b.append("<button onclick=\"call('gotoSignPage')\">去签到</button>\n");
        } else if ("6".equals(funid)) {
            b.append("<p id=\"order\"></p><button onclick=\"call('close')\">完成</button>\n"
                    + "<script>var o = JSON.parse(call('getWithdrawSuccessParams'));\n"
                    + "document.getElementById('order').textContent = '提现 ' + o.amount + ' 元成功，订单号 ' + o.orderNo"
                    + " + '，' + new Date(o.time).toLocaleString();</script>\n");
        } else if ("7".equals(funid)) {
            b.append(user.withdrawals.isEmpty() ? "<p>暂无提现记录</p>\n" : "<ul>\n");
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            for (JsonObject order : user.withdrawals) {
                b.append("<li>").append(string(order, "orderNo")).append(" 提现 ").append(string(order, "amount"))
                        .append(" 元 ").append(time.format(new Date(order.get("time").getAsLong()))).append("</li>\n");
            }
            b.append(user.withdrawals.isEmpty() ? "" : "</ul>\n");
        } else {
            return null;
        }
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- config

    /** 配置项 {type, key, value}：1 通用开关，10 手机加速任务，15 今日任务奖励（后两项按用户计算） */
    private JsonArray configList(JsonObject phead, int type) {
        JsonArray list = new JsonArray();
        if (type < 0 || type == 1) {
            list.add(configItem(1, "firstCleanPathType", new JsonPrimitive(firstCleanPathType)));
        }
        User user = usersById.get(tokenToUser.get(string(phead, "accessToken")));
        if (user != null && (type < 0 || type == 10)) {
            JsonObject value = new JsonObject();
            value.addProperty("harvest", today().equals(user.taskDays.get("task_memory_boost")));
            JsonObject task = new JsonObject();
            task.add("phoneSpeedTaskValue", value);
            list.add(configItem(10, "phoneSpeedTask", task));
        }
        if (user != null && (type < 0 || type == 15)) {
            long coin = 0;
            for (String day : user.taskDays.values()) {
                coin += today().equals(day) ? TASK_REWARD : 0;
            }
            list.add(configItem(15, "taskRewardResult", reward(user, coin, coin > 0)));
        }
        return list;
    }

    private static JsonObject configItem(int type, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("key", key);
        o.add("value", value);
        return o;
    }

    // ---------------------------------------------------------------- junk paths

    /**
     * 每个已知应用在送来的SD卡目录中的根目录：一级目录名等于包名中有意义的一段（如 tencent 对 com.tencent.mm），
     * 或目录名等于包名
     */
    private JsonArray catalog(JsonArray paths) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> app : appNames.entrySet()) {
            String pkg = app.getKey();
            Set<String> parts = new HashSet<>();
            for (String part : pkg.toLowerCase(Locale.US).split("\\.")) {
                if (part.length() >= 3 && !GENERIC_PARTS.contains(part)) {
                    parts.add(part);
                }
            }
            List<String> bases = new ArrayList<>();
            for (JsonElement e : paths) {
                String path = e.getAsString();
                String[] segments = path.split("/");
                String first = segments[0].toLowerCase(Locale.US);
                boolean match = segments.length == 1 && parts.contains(first) || segments[segments.length - 1].equalsIgnoreCase(pkg);
                boolean covered = false;
                for (String base : bases) {
                    covered |= path.startsWith(base + "/");
                }
                if (match && !covered) {
                    bases.add(path);
                }
            }
            if (!bases.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("packageName", pkg);
                item.addProperty("appName", app.getValue());
                item.addProperty("appIcon", "");
                JsonArray baseArray = new JsonArray();
                for (String base : bases) {
                    baseArray.add(base);
                }
                item.add("bases", baseArray);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 由上报的目录结构得出可清理的路径：非空的缓存类子目录（cache、temp、log…）和广告类子目录（ad、splash…）
     */
    private JsonArray killingPaths(JsonArray apps) {
        JsonArray items = new JsonArray();
        for (JsonElement app : apps) {
            String pkg = string(app.getAsJsonObject(), "packageName");
            Map<String, JsonObject> listings = folderListings.get(pkg);
            if (listings == null) {
                continue;
            }
            JsonArray cache = new JsonArray();
            JsonArray ad = new JsonArray();
            for (JsonObject listing : listings.values()) {
                for (JsonElement f : array(listing, "folders")) {
                    JsonObject folder = f.getAsJsonObject();
                    String name = string(folder, "name").toLowerCase(Locale.US);
                    if (folder.has("size") && folder.get("size").getAsLong() <= 0) {
                        continue;
                    }
                    String path = string(listing, "path") + "/" + string(folder, "name");
                    if (CACHE_NAMES.contains(name)) {
                        cache.add(path);
                    } else if (AD_NAMES.contains(name)) {
                        ad.add(path);
                    }
                }
            }
            if (cache.size() == 0 && ad.size() == 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("packageName", pkg);
            item.addProperty("appName", appNames.containsKey(pkg) ? appNames.get(pkg) : pkg);
            if (cache.size() > 0) {
                item.add("cacheKillingPaths", group("缓存文件", cache));
            }
            if (ad.size() > 0) {
                item.add("advertisementKillingPaths", group("广告文件", ad));
            }
            items.add(item);
        }
        return items;
    }

    private static JsonArray group(String description, JsonArray paths) {
        JsonObject group = new JsonObject();
        group.addProperty("description", description);
        group.add("paths", paths);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
