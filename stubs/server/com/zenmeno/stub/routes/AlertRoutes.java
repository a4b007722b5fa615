package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmeno.stub.QuoteBook;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the price-alert and simulated-trading requests of api.quotes.example:
 * <ul>
 * <li>/15/warn/save.php, list.php, single.php: the alerts, kept per device_token and instrument (excode + code);
 * up, down and rate all "0" removes one;</li>
 * <li>/15/m/simulated_trade/ranking.php: stubs/data/alerts/ranking.csv, the highest profit first;</li>
 * <li>/15/m/simulated_trade/login.php and close.php: the trading accounts of stubs/data/alerts/trading.json with
 * their open positions, valued at the running server's quotes; closing at market books the profit into the balance,
 * closing at a limit price leaves a pending close order. Failures answer the trading error codes (-1000 ...).</li>
 * </ul>
 */
public class AlertRoutes implements Route {
    static final String HOST = "api.quotes.example";
    private final Gson gson = new Gson();
    private final Map<String, Map<String, Map<String, String>>> alerts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private JsonArray accounts;

    @Override
    public synchronized StubResponse handle(StubRequest request) throws Exception {
        if (!HOST.equals(request.host)) return null;
        switch (request.path) {
            case "/15/warn/save.php":
                return saveAlert(request);
            case "/15/warn/list.php":
                return listAlerts(request);
            case "/15/warn/single.php":
                return singleAlert(request);
            case "/15/m/simulated_trade/ranking.php":
                return ranking();
            case "/15/m/simulated_trade/login.php":
                return login(request);
            case "/15/m/simulated_trade/close.php":
                return close(request);
            default:
                return null;
        }
    }

    private StubResponse saveAlert(StubRequest r) {
        String device = r.param("device_token", "");
        String excode = r.param("excode", "");
        String code = r.param("code", "");
        if (device.isEmpty() || excode.isEmpty() || code.isEmpty()) return answer("1", "预警参数不完整");
        String up = r.param("up", "0"), down = r.param("down", "0"), rate = r.param("rate", "0");
        for (String value : new String[]{up, down, rate}) {
            try {
                if (Double.parseDouble(value) < 0) return answer("1", "预警值不能为负");
            } catch (NumberFormatException e) {
                return answer("1", "预警值不是数字");
            }
        }
        Map<String, Map<String, String>> mine = alerts.computeIfAbsent(device, k -> new LinkedHashMap<>());
        if (isOff(up) && isOff(down) && isOff(rate)) {
            mine.remove(excode + "|" + code);
            return answer("0", "");
        }
        Map<String, String> alert = new LinkedHashMap<>();
        alert.put("id", String.valueOf(Math.abs((device + excode + code).hashCode())));
        alert.put("code", code);
        alert.put("code_name", r.param("code_name", ""));
        alert.put("excode", excode);
        alert.put("excode_name", r.param("excode_name", ""));
        alert.put("package", r.param("package", ""));
        alert.put("platform", r.param("platform", ""));
        alert.put("device_token", device);
        alert.put("up", up);
        alert.put("down", down);
        alert.put("rate", rate);
        alert.put("status", "1");
        alert.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        mine.put(excode + "|" + code, alert);
        return answer("0", "");
    }

    private static boolean isOff(String value) {
        return Double.parseDouble(value) == 0;
    }

    private StubResponse listAlerts(StubRequest r) {
        Map<String, Map<String, String>> mine = alerts.get(r.param("device_token", ""));
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("warn", gson.toJsonTree(mine == null ? new ArrayList<>() : new ArrayList<>(mine.values())));
        return StubResponse.json(o.toString());
    }

    private StubResponse singleAlert(StubRequest r) {
        Map<String, Map<String, String>> mine = alerts.get(r.param("device_token", ""));
        Map<String, String> alert = mine == null ? null : mine.get(r.param("excode", "") + "|" + r.param("code", ""));
        if (alert == null) return answer("1", "没有设置预警");
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("warn", gson.toJsonTree(alert));
        return StubResponse.json(o.toString());
    }

    private StubResponse ranking() throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data("ranking.csv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split(",", 3));
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(b[1]), Double.parseDouble(a[1])));
        JsonArray list = new JsonArray();
        for (String[] row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("realname", row[0]);
            item.addProperty("totalprofit", row[1]);
            item.addProperty("img", row[2]);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "");
        o.add("data", list);
        return StubResponse.json(o.toString());
    }

    private StubResponse login(StubRequest r) throws Exception {
        String username = r.param("username", ""), password = r.param("password", "");
        if (username.isEmpty() || password.isEmpty()) return answer("-1021", "");
        JsonObject account = account(username);
        if (account == null) return answer("-1033", "");
        if (!password.equals(account.get("password").getAsString())) return answer("-1032", "");
        String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(token, username);
        return accountAnswer(account, token);
    }

    private StubResponse close(StubRequest r) throws Exception {
        String token = r.param("token", "");
        if (token.isEmpty()) return answer("-1028", "");
        String username = tokens.get(token);
        if (username == null) return answer("-1019", "");
        String type = r.param("ordertype", "");
        if (!type.equals("market") && !type.equals("limit")) return answer("-1026", "");
        JsonObject account = account(username);
        JsonObject position = null;
        for (JsonElement e : account.getAsJsonArray("positions")) {
            if (e.getAsJsonObject().get("ticketId").getAsString().equals(r.param("ticketid", ""))) position = e.getAsJsonObject();
        }
        if (position == null) return answer("-1003", "");
        String unitsText = r.param("units", "");
        if (unitsText.isEmpty()) return answer("-1023", "");
        int units;
        try {
            units = Integer.parseInt(unitsText);
        } catch (NumberFormatException e) {
            return answer("-1024", "");
        }
        if (units <= 0) return answer("-1024", "");
        int held = position.get("units").getAsInt();
        if (units > held) return answer("-1000", "");
        if (type.equals("limit")) {
            String price = r.param("price", "");
            if (price.isEmpty()) return answer("-1025", "");
            try {
                if (Double.parseDouble(price) <= 0) return answer("-1027", "");
            } catch (NumberFormatException e) {
                return answer("-1027", "");
            }
            JsonObject order = new JsonObject();
            order.addProperty("ticketId", position.get("ticketId").getAsString());
            order.addProperty("orderType", "limitclose");
            order.addProperty("code", position.get("code").getAsString());
            order.addProperty("units", String.valueOf(units));
            order.addProperty("limitPrice", price);
            if (!account.has("orders")) account.add("orders", new JsonArray());
            account.getAsJsonArray("orders").add(order);
            return answer("0", "");
        }
        double profit = profit(position, units);
        double balance = Double.parseDouble(account.get("balance").getAsString()) + profit;
        account.addProperty("balance", money(balance));
        if (units == held) {
            account.getAsJsonArray("positions").remove(position);
        } else {
            double margin = Double.parseDouble(position.get("usedMargin").getAsString());
            position.addProperty("usedMargin", money(margin * (held - units) / held));
            position.addProperty("units", String.valueOf(held - units));
        }
        return answer("0", "");
    }

    /** The account of a login: its summary ("user") and its open positions valued at the current prices. */
    private StubResponse accountAnswer(JsonObject account, String token) {
        double floatPl = 0, used = 0;
        JsonArray positions = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("positions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int units = p.get("units").getAsInt();
            double pl = profit(p, units);
            p.addProperty("lastPrice", String.valueOf(last(p)));
            p.addProperty("floatPl", money(pl));
            floatPl += pl;
            used += Double.parseDouble(p.get("usedMargin").getAsString());
            positions.add(p);
        }
        double equity = Double.parseDouble(account.get("balance").getAsString()) + floatPl;
        JsonObject user = new JsonObject();
        user.addProperty("name", account.get("name").getAsString());
        user.addProperty("currentEquity", money(equity));
        user.addProperty("floatPl", money(floatPl));
        user.addProperty("availableMargin", money(equity - used));
        user.addProperty("usedMargin", money(used));
        user.addProperty("riskRate", used == 0 ? "0.00" : money(equity / used * 100));
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "");
        o.addProperty("token", token);
        o.add("user", user);
        o.add("positions", positions);
        return StubResponse.json(o.toString());
    }

    /** Profit of closing units of a position at the current price: buy ("B") gains when the price rose. */
    private double profit(JsonObject position, int units) {
        double move = last(position) - Double.parseDouble(position.get("keepPrice").getAsString());
        return ("B".equals(position.get("buySell").getAsString()) ? move : -move) * units;
    }

    private double last(JsonObject position) {
        QuoteBook.Instrument in = StubServer.running().quotes().find(position.get("code").getAsString());
        return in != null ? in.last() : Double.parseDouble(position.get("keepPrice").getAsString());
    }

    private JsonObject account(String username) throws Exception {
        if (accounts == null) {
            String text = new String(Files.readAllBytes(data("trading.json").toPath()), StandardCharsets.UTF_8);
            accounts = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("accounts");
        }
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private static File data(String name) {
        return StubServer.running().data("alerts/" + name);
    }

    private static String money(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static StubResponse answer(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return StubResponse.json(o.toString());
    }
}
