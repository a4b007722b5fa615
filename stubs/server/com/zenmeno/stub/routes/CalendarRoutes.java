package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in financial-calendar server (FinanceApi's /feed/16/calendar/ requests on api.quotes.example): the events of a
 * day (day.php), the previews of the three days after it and one event's analysis (event.php type 3 / type 1), the US
 * data (usa.php), the central banks (bank.php), the countries and their indicators (country.php, country_kpi.php).
 * Answers come from stubs/data/calendar/*.tsv, whose dates are relative (weekdays, days from today): a figure whose time
 * has not come is "待公布". Each request must be signed: key = md5 of the fields the app signs followed by time, else
 * code "1". Answers are {"code","msg","data":[...]}.
 */
public class CalendarRoutes implements Route {
    static final String HOST = "api.quotes.example";
    static final String PATH = "/feed/16/calendar/";
    static final String PENDING = "待公布";
    /** How many US data rows usa.php answers: all, or fewer where a test asks for a short or empty list. */
    public static volatile int usaRows = Integer.MAX_VALUE;

    private final Gson gson = new Gson();

    @Override
    public StubResponse handle(StubRequest r) throws Exception {
        if (!HOST.equals(r.host) || !r.path.startsWith(PATH)) return null;
        String file = r.path.substring(PATH.length());
        String type = r.param("type", "");
        String signed;
        if (file.equals("day.php")) signed = r.param("day", "");
        else if (file.equals("event.php")) signed = type + ("3".equals(type) ? r.param("day", "") : r.param("id", ""));
        else if (file.equals("country_kpi.php")) signed = r.param("country", "");
        else if (file.equals("usa.php") || file.equals("bank.php") || file.equals("country.php")) signed = "";
        else return null;
        if (!QuoteRoutes.md5(signed + r.param("time", "")).equals(r.param("key", ""))) return answer("1", "签名错误", null);
        switch (file) {
            case "day.php":
                return answer(events(day(r.param("day", "")), false));
            case "event.php":
                if ("3".equals(type)) {
                    List<Map<String, Object>> previews = new ArrayList<>();
                    for (int i = 1; i <= 3; i++) previews.addAll(events(plusDays(day(r.param("day", "")), i), true));
                    return answer(previews);
                }
                Map<String, Object> analysis = analysis(r.param("id", ""));
                return analysis == null ? answer("1", "暂无解读", null) : answer(one(analysis));
            case "usa.php":
                List<Map<String, Object>> usa = usa();
                return answer(usa.subList(0, Math.min(usaRows, usa.size())));
            case "bank.php":
                return answer(banks());
            case "country.php":
                return answer(countries());
            default:
                return answer(kpis(r.param("country", "")));
        }
    }

    /** The events of one day, or (previews) its importance-3 events with the country's name. */
    private List<Map<String, Object>> events(Calendar day, boolean previews) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        String date = format(day.getTime(), "yyyy-MM-dd");
        for (String[] row : rows("events.tsv")) {
            if (row[1].indexOf((char) ('0' + weekday)) < 0 || previews && !"3".equals(row[4])) continue;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("title", row[5]);
            e.put("importance", row[4]);
            e.put("countryCode", row[3]);
            e.put("time", date + " " + row[2]);
            if (previews) {
                e.put("countryName", countryName(row[3]));
            } else {
                String actual = published(e.get("time").toString()) ? row[8] : PENDING;
                e.put("analysisId", row[0] + "-" + date.replace("-", ""));
                e.put("previousValue", row[6]);
                e.put("prediction", row[7]);
                e.put("actual", actual);
                int trend = PENDING.equals(actual) ? 2 : Double.compare(number(actual), number(row[7]));
                e.put("duoImpact", trend == 1 ? row[3] : "");
                e.put("kongImpact", trend == -1 ? row[3] : "");
                e.put("zhongImpact", trend == 0 ? row[3] : "");
                e.put("jiaoxiaoImpact", trend != 2 && "1".equals(row[4]) ? "影响较小" : "");
            }
            list.add(e);
        }
        return list;
    }

    /** id "eN-yyyyMMdd" (an event on that day), "uN" (US data) or "bN" (a bank): title, time and analysis. */
    private Map<String, Object> analysis(String id) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        if (id.startsWith("e") && id.indexOf('-') > 0) {
            String date = id.substring(id.indexOf('-') + 1);
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date));
            for (String[] row : rows("events.tsv")) {
                if (id.equals(row[0] + "-" + date)) found.add(item(id, row[5], format(day.getTime(), "yyyy-MM-dd ") + row[2], row[9]));
            }
        }
        for (Map<String, Object> u : usa()) if (id.equals(u.get("id"))) found.add(item(id, u.get("title"), u.get("publishTime"), u.remove("analysis")));
        for (Map<String, Object> b : banks()) if (id.equals(b.get("id"))) found.add(item(id, b.get("title"), b.get("publishTime"), b.remove("analysis")));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, Object>> usa() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows("usa.tsv")) {
            Calendar publish = at(plusDays(today(), -Integer.parseInt(row[5])), row[6]);
            int period = Integer.parseInt(row[7]);
            Map<String, Object> u = item(row[0], row[1], format(publish.getTime(), "yyyy-MM-dd HH:mm:ss"), row[8]);
            u.put("previous", row[2]);
            u.put("forecast", row[3]);
            u.put("actual", row[4]);
            u.put("nextPublishTime", period == 0 ? "" : format(plusDays(publish, period).getTime(), "yyyy-MM-dd HH:mm:ss"));
            list.add(u);
        }
        return list;
    }

    private List<Map<String, Object>> banks() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows("bank.tsv")) {
            String time = format(at(plusDays(today(), Integer.parseInt(row[6])), row[7]).getTime(), "yyyy-MM-dd HH:mm:ss");
            Map<String, Object> b = item(row[0], row[2], time, row[8]);
            b.put("countryCode", row[1]);
            b.put("previous", row[3]);
            b.put("forecast", row[4]);
            b.put("actual", published(time) ? row[5] : PENDING);
            list.add(b);
        }
        return list;
    }

    private List<Map<String, Object>> countries() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows("countries.tsv")) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("code", row[0]);
            c.put("name", row[1]);
            list.add(c);
        }
        return list;
    }

    private List<Map<String, Object>> kpis(String country) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows("kpi.tsv")) {
            if (!row[0].equals(country)) continue;
            String time = format(at(plusDays(today(), Integer.parseInt(row[6])), row[7]).getTime(), "yyyy-MM-dd HH:mm:ss");
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("name", row[1]);
            k.put("previous", row[2]);
            k.put("survey", row[3]);
            k.put("actual", published(time) ? row[4] : PENDING);
            k.put("relevance", row[5]);
            k.put("time", time);
            list.add(k);
        }
        return list;
    }

    private String countryName(String code) throws IOException {
        for (String[] row : rows("countries.tsv")) if (row[0].equals(code)) return row[1];
        return code;
    }

    private static Map<String, Object> item(String id, Object title, Object time, Object analysis) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("publishTime", time);
        m.put("time", time);
        m.put("analysis", analysis);
        return m;
    }

    private static List<Map<String, Object>> one(Map<String, Object> item) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private List<String[]> rows(String name) throws IOException {
        return StubServer.running().rows("calendar/" + name);
    }

    /** A figure as a number: "0.5%" -> 0.5, "-3590" -> -3590; none -> NaN. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static boolean published(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    private static Calendar day(String date) throws ParseException {
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        return day;
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    private static Calendar plusDays(Calendar from, int days) {
        Calendar day = (Calendar) from.clone();
        day.add(Calendar.DATE, days);
        return day;
    }

    private static Calendar at(Calendar day, String time) {
        String[] hms = time.split(":");
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        at.set(Calendar.SECOND, Integer.parseInt(hms[2]));
        return at;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private StubResponse answer(List<Map<String, Object>> data) {
        return answer("0", "", data);
    }

    private StubResponse answer(String code, String msg, List<Map<String, Object>> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return StubResponse.json(gson.toJson(body));
    }
}
