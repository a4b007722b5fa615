package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in news server: the news columns, magazines and stock flash news of FinanceApi (api.quotes.example) and the
 * article pages and pictures of htmdata.newsfeed.example, answered from stubs/data/news (news.tsv, magazines.tsv,
 * paper_news.tsv, flash.tsv). Publish times are "minutes ago" in the data, sent as epoch seconds; lists page after the
 * id the request names. State: subscriber counts per magazine (rss.php).
 */
public class NewsRoutes implements Route {
    static final String API = "api.quotes.example";
    static final String PAGES = "htmdata.newsfeed.example";
    static final int NEWS_PAGE = 30;
    static final int FLASH_PAGE = 20;

    private final Gson gson = new Gson();
    private final Map<String, Integer> subscribers = new ConcurrentHashMap<>();

    @Override
    public StubResponse handle(StubRequest r) throws IOException {
        if (API.equals(r.host)) return api(r);
        if (PAGES.equals(r.host)) return pages(r);
        return null;
    }

    private StubResponse api(StubRequest r) throws IOException {
        switch (r.path) {
            case "/feed/16/news/list.php":
                return news(rows("news.tsv", -1, null, 1, r.param("nc")), r.param("nid", "0"));
            case "/15/otcbeta/news.php":
                return news(rows("news.tsv", 0, r.param("oid"), 1, r.param("nc")), r.param("nid", "0"));
            case "/15/exchange/news.php":
                return news(rows("news.tsv", -1, null, 1, r.param("excode")), r.param("nid", "0"));
            case "/15/content/wen/news.php":
                return news(rows("news.tsv", -1, null, 1, r.param("cid")), r.param("last", "0"));
            case "/15/w/live.php":
                return pushNews(r.param("nid", ""));
            case "/15/content/paper/me.php":
                return ordered(r.param("rss", ""));
            case "/15/content/paper/list.php":
                return magazineList();
            case "/15/content/paper/rss.php":
                return recordOrder(r.param("pid", ""), r.param("type", "1"));
            case "/15/content/paper/news.php":
                return magazineNews(r.param("pid", ""), r.param("nid", "0"));
            case "/15/capture/stock_news_flash.php":
                return flash(r.param("id", "0"), r.param("more", "0"));
            default:
                return null;
        }
    }

    /** One page of news rows (oid, column, nid, age, title, picture, url, key, flag), after the row of nid. */
    private StubResponse news(List<String[]> rows, String after) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (String[] row : StubServer.page(rows, 2, after, NEWS_PAGE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("oid", row[0]);
            item.put("nid", row[2]);
            item.put("title", row[4]);
            item.put("publish", publish(row[3]));
            item.put("picture", picture(row[5], row[2]));
            item.put("url", row[6]);
            item.put("key", row[7]);
            item.put("flag", row[8]);
            item.put("pid", "");
            page.add(item);
        }
        Map<String, Object> body = ok();
        body.put("news", page);
        return json(body);
    }

    private StubResponse pushNews(String nid) throws IOException {
        for (String[] row : rows("news.tsv", -1, null, 2, nid)) {
            Map<String, Object> body = ok();
            body.put("title", row[4]);
            body.put("publish", publish(row[3]));
            body.put("image", picture(row[5], row[2]));
            return json(body);
        }
        return error("no such article");
    }

    /** The magazines a subscription string names ("oid|pid,..."); placeholder pids "0" stand for the defaults. */
    private StubResponse ordered(String rss) throws IOException {
        List<String[]> magazines = rows("magazines.tsv", -1, null, -1, null);
        StringBuilder defaults = new StringBuilder();
        for (String[] m : magazines) {
            if ("y".equals(m[6])) defaults.append(defaults.length() > 0 ? "," : "").append(m[0]).append('|').append(m[1]);
        }
        List<String> wanted = new ArrayList<>();
        for (String entry : rss.split(",")) {
            String pid = entry.substring(entry.indexOf('|') + 1).trim();
            if (!pid.isEmpty() && !pid.equals("0")) wanted.add(pid);
        }
        if (wanted.isEmpty()) {
            for (String entry : defaults.toString().split(",")) wanted.add(entry.substring(entry.indexOf('|') + 1));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pid : wanted) {
            for (String[] m : magazines) {
                if (m[1].equals(pid)) list.add(magazine(m, 3));
            }
        }
        Map<String, Object> body = ok();
        body.put("default", defaults.toString());
        body.put("rss", list);
        return json(body);
    }

    private StubResponse magazineList() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] m : rows("magazines.tsv", -1, null, -1, null)) list.add(magazine(m, 0));
        Map<String, Object> body = ok();
        body.put("list", list);
        return json(body);
    }

    private StubResponse recordOrder(String pid, String type) throws IOException {
        if (rows("magazines.tsv", -1, null, 1, pid).isEmpty()) return error("no such magazine");
        subscribers.merge(pid, "0".equals(type) ? -1 : 1, Integer::sum);
        Map<String, Object> body = ok();
        body.put("msg", "0".equals(type) ? "unsubscribed" : "subscribed");
        return json(body);
    }

    private StubResponse magazineNews(String pid, String after) throws IOException {
        Map<String, Object> body = ok();
        body.put("news", articles(StubServer.page(rows("paper_news.tsv", 0, pid, -1, null), 1, after, NEWS_PAGE)));
        return json(body);
    }

    /** Stock flash news, newest first: "more" 1 pages after the item of id. */
    private StubResponse flash(String id, String more) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : StubServer.page(rows("flash.tsv", -1, null, -1, null), 0, "1".equals(more) ? id : "0", FLASH_PAGE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", row[0]);
            item.put("publish", new java.text.SimpleDateFormat("HH:mm").format(Long.parseLong(publish(row[1])) * 1000));
            item.put("content", row[2]);
            data.add(item);
        }
        Map<String, Object> body = ok();
        body.put("data", data);
        return json(body);
    }

    /** A magazine (oid, pid, name, logo, introduce, read, default) with its newest articles. */
    private Map<String, Object> magazine(String[] m, int latest) throws IOException {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("oid", m[0]);
        item.put("pid", m[1]);
        item.put("name", m[2]);
        item.put("logo", picture(m[3], "m" + m[1]));
        item.put("introduce", m[4]);
        item.put("read", String.valueOf(Long.parseLong(m[5]) + subscribers.getOrDefault(m[1], 0)));
        item.put("status", "1");
        List<String[]> news = rows("paper_news.tsv", 0, m[1], -1, null);
        item.put("news", articles(news.subList(0, Math.min(latest, news.size()))));
        item.put("timestamp", now());
        return item;
    }

    private List<Map<String, Object>> articles(List<String[]> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("nid", row[1]);
            a.put("title", row[3]);
            a.put("publish", publish(row[2]));
            a.put("picture", picture(row[4], row[1]));
            list.add(a);
        }
        return list;
    }

    /** Article pages (title and body of the nid; a flash item's from LiveRoutes) and the pictures /img/<name>.png. */
    private StubResponse pages(StubRequest r) throws IOException {
        if (r.path.startsWith("/img/")) return StubResponse.png(r.path, 160, 120);
        String nid = r.param("nid", "");
        boolean paper = r.path.equals("/15/content/paper/detail.php");
        if (!paper && !r.path.endsWith("/detail.php") && !r.path.endsWith("/top_detail.php")) return null;
        List<String[]> found = paper ? rows("paper_news.tsv", 1, nid, -1, null) : rows("news.tsv", 2, nid, -1, null);
        String[] row = found.isEmpty() ? null : found.get(0);
        String[] page = row == null ? (paper ? null : LiveRoutes.flashItem(nid)) // title and body
                : paper ? new String[]{row[3], row[5]} : new String[]{row[4], row[9]};
        if (page == null) return StubResponse.notFound();
        return StubResponse.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + page[0]
                + "</title></head><body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>");
    }

    /** Rows of a data file whose column c1 equals v1 and c2 equals v2 (-1: any), in file order. */
    private List<String[]> rows(String file, int c1, String v1, int c2, String v2) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : StubServer.running().rows("news/" + file)) {
            if ((c1 < 0 || row[c1].equals(v1)) && (c2 < 0 || row[c2].equals(v2))) rows.add(row);
        }
        return rows;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String publish(String minutesAgo) {
        return String.valueOf(System.currentTimeMillis() / 1000 - Long.parseLong(minutesAgo) * 60);
    }

    private static String picture(String has, String name) {
        return "y".equals(has) ? "http://" + PAGES + "/img/" + name + ".png" : "";
    }

    private Map<String, Object> ok() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "0");
        body.put("msg", "");
        body.put("timestamp", now());
        return body;
    }

    private StubResponse error(String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "1");
        body.put("msg", msg);
        return json(body);
    }

    private StubResponse json(Object body) {
        return StubResponse.json(gson.toJson(body));
    }
}
