package com.oblario.coin.cn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import loopback.LoopbackServer;

/**
 * Stands in for the app's own server (the API behind ApiService, under /as/), on loopback; the
 * system property com.oblario.coin.cn.server points SignedRetrofitFactory at it. Users, their
 * tokens, currencies, task claims, histories and withdrawals are kept in memory; every answer is
 * computed from the requests, with the fields the beans read.
 * <ul>
 * <li>Each request must carry X-BytePower-Sign ("sign,timestamp,keyId" with a numeric timestamp)
 * and X-Timestamp; each but POST /as/user/login a known X-BytePower-Session-Token. Else 401.</li>
 * <li>JSON bodies come as RequestBodies sends them (JsonEncryptor: Base64 of the text).</li>
 * <li>Errors are answered as ErrorData: {"error":{"error_type":..,"message":{"error_message":..}}}.</li>
 * </ul>
 * What the server's own config decides (client config with its exchange rate, task rewards and
 * limits, withdraw items and their limits, the invite reward) is set by the caller.
 */
public class AppServer extends LoopbackServer {
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByLogin = new HashMap<>();
    private final Map<String, double[]> taskRewards = new HashMap<>();
    private final Map<String, String> taskRewardTypes = new HashMap<>();
    private final Map<String, Integer> taskLimits = new HashMap<>();
    private final Map<Integer, Double> incentives = new LinkedHashMap<>();
    private final Map<Integer, Integer> incentiveLimits = new HashMap<>();
    private JsonObject clientConfig = new JsonObject();
    private String inviteRewardType = "coin";
    private double inviteReward;
    private int nextId = 1;

    private static class User {
        String id;
        String token;
        String login;
        String inviteCode;
        boolean invited;
        double coin;
        double redpacket;
        final List<JsonObject> histories = new ArrayList<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
        final Map<String, Integer> taskClaims = new HashMap<>();
        final Map<String, Integer> actions = new HashMap<>();
    }

    public AppServer() throws IOException {
        this(0);
    }

    /**
     * @param port the port on 127.0.0.1, 0 for a free one
     */
    public AppServer(int port) throws IOException {
        super(port);
    }

    /**
     * The client_config that /as/config/client answers (JSON object of ConfigData.ClientConfigBean);
     * its coin_to_cash_exchange_rate (0 when absent, as the app reads it) prices the withdrawals.
     */
    public synchronized void setClientConfig(String json) {
        clientConfig = JsonParser.parseString(json).getAsJsonObject();
    }

    /** The reward of a task (pigat_task/{name}/reward): its currency ("coin", "redpacket", ...) and value. */
    public synchronized void setTaskReward(String taskName, String rewardType, double value) {
        taskRewardTypes.put(taskName, rewardType);
        taskRewards.put(taskName, new double[]{value});
    }

    /** How many times a user's claims of a task are paid; past it, did_rewarded. Unset: each claim. */
    public synchronized void setTaskLimit(String taskName, int limitCount) {
        taskLimits.put(taskName, limitCount);
    }

    /**
     * A withdraw item (seq_id), its cash and how many times a user may withdraw it (past it,
     * did_rewarded); it costs cash x the client config's exchange rate in coins.
     */
    public synchronized void setIncentive(int seqId, double cashNum, int limitCount) {
        incentives.put(seqId, cashNum);
        incentiveLimits.put(seqId, limitCount);
    }

    /** The reward of an accepted invite code (invite/code): its currency and value; 0 until set. */
    public synchronized void setInviteReward(String rewardType, double value) {
        inviteRewardType = rewardType;
        inviteReward = value;
    }

    /** Actions reported (pigat_action/{name}) by the user of a token. */
    public synchronized int getActionCount(String token, String actionName) {
        User user = usersByToken.get(token);
        Integer count = user == null ? null : user.actions.get(actionName);
        return count == null ? 0 : count;
    }

    @Override
    protected synchronized Answer answer(Request request) {
        Map<String, String> headers = request.headers;
        String sign = headers.get("x-bytepower-sign");
        String[] parts = sign == null ? new String[0] : sign.split(",", -1);
        if (parts.length != 3 || !parts[1].matches("\\d+") || headers.get("x-timestamp") == null) {
            return error(401, "invalid_sign", "missing or malformed signature");
        }
        String path = request.path;
        if (path.equals("/as/user/login") && request.method.equals("POST")) {
            return login(body(request));
        }
        User user = usersByToken.get(headers.get("x-bytepower-session-token"));
        if (user == null) {
            return error(401, "invalid_token", "missing or unknown session token");
        }
        if (path.equals("/as/user/profile")) {
            return ok(userData(user));
        } else if (path.equals("/as/config/client")) {
            JsonObject config = new JsonObject();
            config.add("client_config", clientConfig.deepCopy());
            config.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return ok(config);
        } else if (path.equals("/as/user/asset")) {
            JsonObject wallet = new JsonObject();
            wallet.add("currencies", currencies(user));
            return ok(wallet);
        } else if (path.equals("/as/user/currency_histories/coin")) {
            JsonObject answer = new JsonObject();
            answer.add("histories", array(user.histories));
            return ok(answer);
        } else if (path.startsWith("/as/pigat_action/")) {
            String action = path.substring("/as/pigat_action/".length());
            user.actions.merge(action, 1, Integer::sum);
            return ok(new JsonObject());
        } else if (path.startsWith("/as/pigat_task/") && path.endsWith("/reward")) {
            return taskReward(user, path.substring("/as/pigat_task/".length(), path.length() - "/reward".length()));
        } else if (path.equals("/as/incentive/withdraw")) {
            return withdraw(user, body(request));
        } else if (path.equals("/as/incentive/status")) {
            JsonObject answer = new JsonObject();
            answer.add("incentive_records", array(user.withdrawals));
            return ok(answer);
        } else if (path.equals("/as/incentive/list")) {
            return incentiveList(user);
        } else if (path.equals("/as/invite/code")) {
            return invite(user, body(request));
        }
        return error(404, "not_found", request.method + " " + path);
    }

    private Answer login(JsonObject params) {
        JsonObject info = params.has("login_info") ? params.getAsJsonObject("login_info") : new JsonObject();
        String login = text(info, "wechat_code");
        if (login.isEmpty()) {
            login = text(info, "customer_user_id");
        }
        if (login.isEmpty()) {
            return error(400, "invalid_params", "login_info names no user");
        }
        User user = usersByLogin.get(login);
        if (user == null) {
            user = new User();
            user.id = "u" + nextId;
            user.inviteCode = "C" + (1000000000 + nextId++);
            user.login = login;
            usersByLogin.put(login, user);
        }
        usersByToken.remove(user.token);
        user.token = "t-" + user.id + "-" + Long.toHexString(System.nanoTime());
        usersByToken.put(user.token, user);
        return ok(userData(user));
    }

    private Answer taskReward(User user, String taskName) {
        double[] value = taskRewards.get(taskName);
        if (value == null) {
            return error(404, "unknown_task", "no task " + taskName);
        }
        int claims = user.taskClaims.getOrDefault(taskName, 0);
        Integer limit = taskLimits.get(taskName);
        if (limit != null && claims >= limit) {
            return error(400, "did_rewarded", "task did_rewarded");
        }
        user.taskClaims.put(taskName, claims + 1);
        String type = taskRewardTypes.get(taskName);
        double total = add(user, type, value[0], "task_" + taskName);
        JsonObject reward = new JsonObject();
        reward.addProperty("reward_type", type);
        reward.addProperty("reward_value", value[0]);
        reward.addProperty("total_value", total);
        reward.addProperty("history_id", "h" + user.histories.size());
        return ok(reward);
    }

    private Answer withdraw(User user, JsonObject params) {
        int seqId = params.has("seq_id") ? params.get("seq_id").getAsInt() : -1;
        Double cash = incentives.get(seqId);
        if (cash == null) {
            return error(400, "invalid_params", "no withdraw item " + seqId);
        }
        if (withdrawCount(user, seqId) >= incentiveLimits.get(seqId)) {
            return error(400, "did_rewarded", "withdraw did_rewarded");
        }
        double cost = cash * exchangeRate();
        if (user.coin < cost) {
            return error(400, "coin_not_enough", "coin not enough");
        }
        add(user, "coin", -cost, "withdraw");
        JsonObject record = new JsonObject();
        record.addProperty("seq_id", seqId);
        record.addProperty("withdraw_id", "w" + (user.withdrawals.size() + 1));
        record.addProperty("user_id", user.id);
        record.addProperty("cash_num", cash);
        record.addProperty("currency_type", "coin");
        record.addProperty("withdraw_time", now());
        record.addProperty("withdraw_status", "pending");
        record.addProperty("reason", "");
        record.addProperty("created_time", now());
        record.addProperty("updated_time", now());
        user.withdrawals.add(record);
        JsonObject answer = new JsonObject();
        answer.add("incentive_record", record);
        return ok(answer);
    }

    private Answer incentiveList(User user) {
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, Double> entry : incentives.entrySet()) {
            int done = withdrawCount(user, entry.getKey());
            int limit = incentiveLimits.get(entry.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("seq_id", entry.getKey());
            item.addProperty("display_name", entry.getValue() + "");
            item.addProperty("name", "withdraw_" + entry.getKey());
            item.addProperty("description", "");
            item.addProperty("cash_num", entry.getValue());
            item.addProperty("currency_type", "coin");
            item.addProperty("limit_count", limit);
            item.addProperty("current_count", done);
            item.addProperty("status", done >= limit ? "done" : "available");
            item.add("requirements", new JsonArray());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        // the page's ticker: a text line for each withdrawal
        JsonArray records = new JsonArray();
        for (JsonObject record : user.withdrawals) {
            records.add("user " + user.id + " Withdrew "
                    + BigDecimal.valueOf(record.get("cash_num").getAsDouble()).stripTrailingZeros().toPlainString() + " yuan");
        }
        answer.add("incentives", items);
        answer.add("withdraw_records", records);
        return ok(answer);
    }

    private static int withdrawCount(User user, int seqId) {
        int count = 0;
        for (JsonObject record : user.withdrawals) {
            count += record.get("seq_id").getAsInt() == seqId ? 1 : 0;
        }
        return count;
    }

    /** coin_to_cash_exchange_rate of the client config served, read as the app reads it (0 when absent). */
    private int exchangeRate() {
        JsonElement rate = clientConfig.get("coin_to_cash_exchange_rate");
        return rate == null || rate.isJsonNull() ? 0 : rate.getAsInt();
    }

    private Answer invite(User user, JsonObject params) {
        String code = text(params, "inviter_code");
        User inviter = null;
        for (User other : usersByLogin.values()) {
            inviter = other.inviteCode.equals(code) && other != user ? other : inviter;
        }
        if (inviter == null) {
            return error(400, "invalid_code", "unknown invite code");
        }
        if (user.invited) {
            return error(400, "did_invited", "already invited");
        }
        user.invited = true;
        double total = add(user, inviteRewardType, inviteReward, "invite");
        JsonObject reward = new JsonObject();
        reward.addProperty("reward_type", inviteRewardType);
        reward.addProperty("reward_value", inviteReward);
        reward.addProperty("total_value", total);
        return ok(reward);
    }

    /** Adds to a currency (coin, redpacket; others are kept by the app) and gives the new total. */
    private double add(User user, String type, double change, String name) {
        double total;
        if ("coin".equals(type)) {
            total = user.coin += change;
            JsonObject history = new JsonObject();
            history.addProperty("app_id", "gemmine");
            history.addProperty("user_id", user.id);
            history.addProperty("type", type);
            history.addProperty("change", (int) change);
            history.addProperty("since", now());
            history.addProperty("since_display", now());
            history.addProperty("name", name);
            history.addProperty("after_count", (int) total);
            history.addProperty("create_time", now());
            user.histories.add(0, history);
        } else if ("redpacket".equals(type)) {
            total = user.redpacket += change;
        } else {
            total = change;
        }
        return total;
    }

    private JsonObject userData(User user) {
        JsonObject bean = new JsonObject();
        bean.addProperty("UserID", user.id);
        bean.addProperty("user_name", "user " + user.id);
        bean.addProperty("invite_code", user.inviteCode);
        bean.addProperty("app_id", "gemmine");
        bean.addProperty("user_token", user.token);
        bean.addProperty("wx_id", user.login);
        bean.addProperty("customer_user_id", user.login);
        bean.addProperty("is_invited", user.invited ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("user_token", user.token);
        data.add("user", bean);
        data.add("currencies", currencies(user));
        return data;
    }

    private static JsonObject currencies(User user) {
        JsonObject currencies = new JsonObject();
        currencies.addProperty("coin", user.coin);
        currencies.addProperty("redpacket", user.redpacket);
        return currencies;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject body(Request request) {
        String text = request.bodyText().trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{")) {
            text = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String now() {
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
    }

    private static Answer ok(JsonObject json) {
        return Answer.json(200, json.toString());
    }

    private static Answer error(int code, String type, String message) {
        JsonObject text = new JsonObject();
        text.addProperty("error_message", message);
        text.addProperty("original_message", message);
        JsonObject error = new JsonObject();
        error.addProperty("error_type", type);
        error.add("message", text);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return Answer.json(code, body.toString());
    }
}
