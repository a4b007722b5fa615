package com.zenmeno.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmeno.stub.QuoteBook;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the binary-order server (https://api.quotes.example/15/m/binary/): balance.php, order.php and
 * orders.php (state 0 open, 1 settled), signed like the account requests (AccountRoutes.signed) and for the user
 * whose uid and token the account server accepts (asked through its info.php). It keeps each user's balance and
 * orders, starting from stubs/data/order/accounts.json (a user not listed there starts with start_balance and no
 * orders). An order needs a stake of whole dollars from 25 to 1500 within the balance, a known code (one of rates)
 * and an expiry more than 300 s ahead; the stake leaves the balance. At each request of its user, an order whose
 * expiry has passed is settled at the instrument's price in the running QuoteBook: it wins when the price went the
 * way of its direction (0 up, 1 down) from its open price and pays stake times (1 + rate), a tie returns the stake.
 * Answers: {"code", "message", "balance"[, "orders"]}, code "0" when done; the balance is reported in whole dollars.
 */
public class OrderRoutes implements Route {
    static final String PATH = "/15/m/binary/";

    private final Map<String, JsonObject> users = new HashMap<>();
    private JsonObject data;

    @Override
    public synchronized StubResponse handle(StubRequest r) throws Exception {
        if (!AccountRoutes.API.equals(r.host) || !r.path.startsWith(PATH)) return null;
        if (data == null) {
            data = JsonParser.parseString(new String(Files.readAllBytes(StubServer.running().data("order/accounts.json")
                    .toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (!AccountRoutes.signed(r)) return answer("9", "签名错误", null);
        if (!loggedIn(r.param("uid", ""), r.param("token", ""))) return answer("4", "登录已失效，请重新登录", null);
        JsonObject user = user(r.param("uid"));
        settle(user);
        switch (r.path.substring(PATH.length())) {
            case "balance.php":
                return answer("0", "", user);
            case "order.php":
                return order(user, r);
            case "orders.php": {
                boolean settled = "1".equals(r.param("state", "0"));
                JsonArray list = new JsonArray();
                JsonArray orders = user.getAsJsonArray("orders");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).getAsJsonObject().has("closePrice") == settled) list.add(orders.get(i));
                }
                JsonObject body = body("0", "", user);
                body.add("orders", list);
                return StubResponse.json(body.toString());
            }
            default:
                return StubResponse.notFound();
        }
    }

    private StubResponse order(JsonObject user, StubRequest r) {
        JsonObject rates = data.getAsJsonObject("rates");
        String code = r.param("code", "");
        QuoteBook.Instrument in = StubServer.running().quotes().find(code);
        if (!rates.has(code) || in == null) return answer("5", "该品种暂不可交易", null);
        long amount;
        long expiry;
        try {
            amount = Long.parseLong(r.param("amount", ""));
            expiry = Long.parseLong(r.param("expiryTime", ""));
            new BigDecimal(r.param("openPrice", ""));
        } catch (NumberFormatException e) {
            return answer("5", "订单信息有误", null);
        }
        if (!"0".equals(r.param("direction")) && !"1".equals(r.param("direction"))) return answer("5", "订单信息有误", null);
        if (amount < 25) return answer("6", "投资金额不能少于25美金！", null);
        if (amount > 1500) return answer("6", "投资金额不能超过1500$！", null);
        BigDecimal balance = user.get("balance").getAsBigDecimal();
        if (balance.compareTo(BigDecimal.valueOf(amount)) < 0) return answer("6", "投资金额不能超过您的余额！", null);
        if (expiry - System.currentTimeMillis() / 1000 <= 300) return answer("7", "到期时间已过期,不可下单！", null);
        JsonObject order = new JsonObject();
        for (String name : new String[]{"code", "name", "type", "typeName", "expiryTime", "openPrice", "amount"}) {
            order.addProperty(name, r.param(name, ""));
        }
        order.addProperty("direction", Integer.parseInt(r.param("direction")));
        order.addProperty("profit", payout(amount, rates.get(code).getAsBigDecimal()).toPlainString());
        user.getAsJsonArray("orders").add(order);
        user.addProperty("balance", balance.subtract(BigDecimal.valueOf(amount)).toPlainString());
        return answer("0", "下单成功", user);
    }

    static BigDecimal payout(long amount, BigDecimal rate) {
        return BigDecimal.valueOf(amount).multiply(BigDecimal.ONE.add(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    /** Settles the user's orders whose expiry has passed, at the current price. */
    private void settle(JsonObject user) {
        long now = System.currentTimeMillis() / 1000;
        BigDecimal balance = user.get("balance").getAsBigDecimal();
        for (JsonElement element : user.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            QuoteBook.Instrument in = StubServer.running().quotes().find(order.get("code").getAsString());
            if (order.has("closePrice") || order.get("expiryTime").getAsLong() > now || in == null) continue;
            BigDecimal close = BigDecimal.valueOf(in.last()).setScale(in.decimal, RoundingMode.HALF_UP);
            int move = close.compareTo(order.get("openPrice").getAsBigDecimal());
            BigDecimal paid = move == 0 ? order.get("amount").getAsBigDecimal()
                    : move == (order.get("direction").getAsInt() == 0 ? 1 : -1) ? order.get("profit").getAsBigDecimal()
                    : BigDecimal.ZERO;
            order.addProperty("closePrice", close.toPlainString());
            order.addProperty("payout", paid.toPlainString());
            balance = balance.add(paid);
        }
        user.addProperty("balance", balance.toPlainString());
    }

    private JsonObject user(String uid) {
        JsonObject user = users.get(uid);
        if (user == null) {
            JsonObject seed = data.getAsJsonObject("users").getAsJsonObject(uid);
            user = seed != null ? seed.deepCopy() : new JsonObject();
            if (!user.has("balance")) user.addProperty("balance", data.get("start_balance").getAsString());
            if (!user.has("orders")) user.add("orders", new JsonArray());
            users.put(uid, user);
        }
        return user;
    }

    /** True when the account server's info.php accepts the uid and token. */
    private static boolean loggedIn(String uid, String token) throws Exception {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String query = "s=YOUR_APP_KEY&uid=" + URLEncoder.encode(uid, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")
                + "&time=" + time + "&key=" + QuoteRoutes.md5(uid + token + time);
        StubResponse info = StubServer.running().answer(new StubRequest("GET", AccountRoutes.API,
                AccountRoutes.USER + "info.php", query, "", null));
        return info.status == 200 && "0".equals(JsonParser.parseString(new String(info.body, StandardCharsets.UTF_8))
                .getAsJsonObject().get("code").getAsString());
    }

    private static StubResponse answer(String code, String message, JsonObject user) {
        return StubResponse.json(body(code, message, user).toString());
    }

    private static JsonObject body(String code, String message, JsonObject user) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (user != null) {
            body.addProperty("balance", user.get("balance").getAsBigDecimal().setScale(0, RoundingMode.DOWN).toPlainString());
        }
        return body;
    }
}
