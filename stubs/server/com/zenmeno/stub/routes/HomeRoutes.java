package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the home screens' servers, answered from stubs/data/home:
 * <ul>
 * <li>htmdata.newsfeed.example/fx/16/news/home_list.php: the home news as XML, 30 a page after the id nid names
 * ("0": the first page) (news.tsv);</li>
 * <li>htmdata.finance-portal.example/portal/16/ad/home.php (ad.json) and config/home.php, the market lists (config.json);</li>
 * <li>api.quotes.example: the videos (video/list.php by category, 30 a page after vid; video/detail.php: the video
 * asked for, then the others of its category) (videos.tsv); the gold shops' prices (gold_brand.php, goldshops.tsv);
 * the RMB prices of foreign currencies (forex.php, forex.tsv); the analysts (expert_online.php), one analyst's answers
 * (expert_answer.php) and all answers (expert_allanswer.php), 20 a page, newest first (analysts.tsv, answers.tsv); the
 * K-line game's top 10 by profit (game/kline_top10.php, kgame.tsv); the dollar-index guess (game/usd_guess.php: a
 * guess is kept per user with the index's price from the quote server, and settled once that price has moved);</li>
 * <li>img.home.example/...png: a plain placeholder picture, one colour per path.</li>
 * </ul>
 * Every request's key must be the MD5 of its signed fields followed by its time, as the app makes it (else code "9").
 */
public class HomeRoutes implements Route {
    static final String API = "api.quotes.example";
    static final String IMG = "http://img.home.example/";
    static final int NEWS_PAGE = 30;
    /** The home news page size: NEWS_PAGE, or fewer where a test asks for a short home list. */
    public static volatile int newsPageSize = NEWS_PAGE;
    static final int VIDEO_PAGE = 30;
    static final int QA_PAGE = 20;

    private static final Gson GSON = new Gson();
    /** Dollar-index guesses by user id: direction ("up"/"down") and the price when guessed; totals right/wrong. */
    private final Map<String, String[]> guesses = new ConcurrentHashMap<>();
    private final Map<String, int[]> scores = new ConcurrentHashMap<>();

    @Override
    public StubResponse handle(StubRequest r) throws Exception {
        if ("img.home.example".equals(r.host)) return image(r.path);
        if ("htmdata.newsfeed.example".equals(r.host) && r.is("/fx/16/news/home_list.php")) {
            if (!signed(r, "nid")) return StubResponse.text("text/xml; charset=utf-8", "<news code=\"9\"/>");
            return newsPage(r.param("nid", "0"));
        }
        if ("htmdata.finance-portal.example".equals(r.host) && r.is("/portal/16/ad/home.php")) {
            return signed(r) ? StubResponse.json(read("ad.json")) : answer("9", "签名错误");
        }
        if ("htmdata.finance-portal.example".equals(r.host) && r.is("/portal/16/config/home.php")) {
            if (!signed(r)) return answer("9", "签名错误");
            return StubResponse.json("{\"code\":\"0\",\"data\":" + read("config.json") + "}");
        }
        if (!API.equals(r.host)) return null;
        if (r.is("/feed/16/video/list.php")) {
            return signed(r, "vc", "vid") ? videos(r.param("vc", "V0"), r.param("vid", "0")) : answer("9", "签名错误");
        }
        if (r.is("/feed/16/video/detail.php")) {
            return signed(r, "vid") ? videoDetail(r.param("vid", "")) : answer("9", "签名错误");
        }
        if (r.is("/15/w/gold_brand.php")) return signed(r) ? goldShops() : answer("9", "签名错误");
        if (r.is("/15/w/forex.php")) return signed(r) ? forex() : StubResponse.json("[]");
        if (r.is("/15/financialplanner/expert_online.php")) return signed(r) ? analysts() : answer("9", "签名错误");
        if (r.is("/15/financialplanner/expert_answer.php")) {
            return signed(r, "expertid", "page") ? answers(r.param("expertid", ""), r.param("page", "1")) : answer("9", "签名错误");
        }
        if (r.is("/15/financialplanner/expert_allanswer.php")) {
            return signed(r, "page") ? answers(null, r.param("page", "1")) : answer("9", "签名错误");
        }
        if (r.is("/15/m/game/kline_top10.php")) return signed(r, "uid") ? kGameTop10() : answer("9", "签名错误");
        if (r.is("/15/m/game/usd_guess.php")) {
            return signed(r, "uid", "guess") ? usdGuess(r.param("uid", ""), r.param("guess", "")) : answer("9", "签名错误");
        }
        return null;
    }

    private StubResponse newsPage(String after) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<news updatetime=\"")
                .append(now).append("\">\n");
        for (String[] row : StubServer.page(rows("news.tsv"), 0, after, newsPageSize)) {
            xml.append("<item newsid=\"").append(row[0]).append("\" type=\"").append(row[1])
                    .append("\" title=\"").append(escape(row[2]))
                    .append("\" publishtime=\"").append(now - Long.parseLong(row[3]) * 60)
                    .append("\" image=\"").append("1".equals(row[4]) ? IMG + "news/" + row[0] + ".png" : "")
                    .append("\" url=\"").append(escape(row[5])).append("\" eventkey=\"").append(row[6])
                    .append("\" extra=\"").append(row[7]).append("\" timetext=\"").append(escape(row[8]))
                    .append("\"/>\n");
        }
        return StubResponse.text("text/xml; charset=utf-8", xml.append("</news>\n").toString());
    }

    private StubResponse videos(String category, String after) throws IOException {
        List<String[]> all = new ArrayList<>();
        for (String[] row : rows("videos.tsv")) {
            if ("V0".equals(category) || row[1].equals(category)) all.add(row);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : StubServer.page(all, 0, after, VIDEO_PAGE)) data.add(video(row, false));
        return list(data);
    }

    private StubResponse videoDetail(String vid) throws IOException {
        List<String[]> all = rows("videos.tsv");
        String[] asked = null;
        for (String[] row : all) if (row[0].equals(vid)) asked = row;
        if (asked == null) return answer("1", "视频不存在");
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(video(asked, true));
        for (String[] row : all) {
            if (row[1].equals(asked[1]) && row != asked) data.add(video(row, false));
        }
        return list(data);
    }

    private static Map<String, Object> video(String[] row, boolean withStream) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("vid", row[0]);
        item.put("title", row[2]);
        item.put("img", IMG + "video/" + row[0] + ".png");
        item.put("playcount", row[3]);
        if (withStream) item.put("url", "http://video.home.example/" + row[0] + ".mp4");
        return item;
    }

    private StubResponse goldShops() throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (String[] row : rows("goldshops.tsv")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", row[0]);
            item.put("name", row[1]);
            item.put("gold", row[2]);
            item.put("platinum", row[3]);
            item.put("bar", row[4]);
            item.put("date", today);
            data.add(item);
        }
        return list(data);
    }

    private StubResponse forex() throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : rows("forex.tsv")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", row[0]);
            item.put("name", row[1]);
            item.put("price", row[2]);
            data.add(item);
        }
        return StubResponse.json(GSON.toJson(data));
    }

    private StubResponse analysts() throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : rows("analysts.tsv")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("expertid", row[0]);
            item.put("name", row[1]);
            item.put("title", row[2]);
            item.put("online", row[3]);
            item.put("avatar", IMG + "analyst/" + row[0] + ".png");
            data.add(item);
        }
        return list(data);
    }

    /** One analyst's answers (expert null: everyone's), newest first, page 1 being the first. */
    private StubResponse answers(String expert, String page) throws IOException {
        Map<String, String> names = new LinkedHashMap<>();
        for (String[] row : rows("analysts.tsv")) names.put(row[0], row[1]);
        if (expert != null && !names.containsKey(expert)) return answer("1", "分析师不存在");
        int number;
        try {
            number = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            return answer("1", "页码错误");
        }
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows("answers.tsv")) if (expert == null || row[1].equals(expert)) found.add(row);
        found.sort(Comparator.comparingLong(row -> Long.parseLong(row[5])));
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : found.subList(Math.min(found.size(), (number - 1) * QA_PAGE), Math.min(found.size(), number * QA_PAGE))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("qid", row[0]);
            item.put("expertid", row[1]);
            item.put("expertname", names.get(row[1]));
            item.put("asker", row[2]);
            item.put("question", row[3]);
            item.put("answer", row[4]);
            item.put("time", String.valueOf(now - Long.parseLong(row[5]) * 60));
            data.add(item);
        }
        return list(data);
    }

    private StubResponse kGameTop10() throws IOException {
        List<String[]> players = rows("kgame.tsv");
        players.sort((a, b) -> Long.compare(Long.parseLong(b[2]), Long.parseLong(a[2])));
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : players.subList(0, Math.min(10, players.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("realname", row[1]);
            item.put("totalprofit", row[2]);
            item.put("img", IMG + "player/" + row[0] + ".png");
            data.add(item);
        }
        return list(data);
    }

    /** Settles the user's guess once the index has moved, records a new one ("up"/"down"), and answers the state. */
    private synchronized StubResponse usdGuess(String uid, String guess) {
        if (uid.isEmpty()) return answer("2", "请先登录");
        double price = StubServer.running().quotes().find("USD").last();
        int[] score = scores.computeIfAbsent(uid, k -> new int[2]);
        String[] open = guesses.get(uid);
        if (open != null && price != Double.parseDouble(open[1])) {
            boolean up = price > Double.parseDouble(open[1]);
            score[up == "up".equals(open[0]) ? 0 : 1]++;
            guesses.remove(uid);
            open = null;
        }
        String message = "";
        if ("up".equals(guess) || "down".equals(guess)) {
            if (open != null) {
                message = "上一次竞猜尚未揭晓";
            } else {
                open = new String[]{guess, String.valueOf(price)};
                guesses.put(uid, open);
                message = "竞猜成功";
            }
        } else if (!guess.isEmpty()) {
            return answer("1", "竞猜方向错误");
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.addProperty("msg", message);
        body.addProperty("price", new BigDecimal(price).setScale(3, RoundingMode.HALF_UP).toPlainString());
        body.addProperty("guess", open == null ? "" : open[0]);
        body.addProperty("guessprice", open == null ? "" : open[1]);
        body.addProperty("right", String.valueOf(score[0]));
        body.addProperty("wrong", String.valueOf(score[1]));
        return StubResponse.json(body.toString());
    }

    private static StubResponse image(String path) throws IOException {
        if (!path.endsWith(".png")) return StubResponse.notFound();
        return StubResponse.png(path, 64, 36);
    }

    /** A list answer of api.quotes.example: {"code":"0","msg":"","timestamp","data"}. */
    static StubResponse list(List<Map<String, Object>> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "0");
        body.put("msg", "");
        body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        body.put("data", data);
        return StubResponse.json(GSON.toJson(body));
    }

    private static StubResponse answer(String code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return StubResponse.json(body.toString());
    }

    /** True when key = MD5(the named parameters + time), as RequestSigner.sign makes it. */
    static boolean signed(StubRequest r, String... fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String field : fields) text.append(r.param(field, ""));
        text.append(r.param("time", ""));
        return QuoteRoutes.md5(text.toString()).equals(r.param("key", ""));
    }

    private static List<String[]> rows(String file) throws IOException {
        return StubServer.running().rows("home/" + file);
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(StubServer.running().data("home/" + file).toPath()), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
