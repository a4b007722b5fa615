package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the flash-news list (FinanceApi.freshNews, api.quotes.example/feed/16/calendar/kx.php), the comment
 * channels (FinanceApi.getMommentList, /feed/16/pinglun/news.php) and a comment's HTML page
 * (data.example/16/pinglun/news_detail.php), answered from stubs/data/live (kx.tsv, comments.tsv). Publish times
 * are "minutes ago" in the data; lists are newest first and page after the id the request names ("0": the newest).
 * The live-news push itself goes over UDP: StubServer.pushNews.
 */
public class LiveRoutes implements Route {
    static final int FLASH_PAGE = 20;
    static final int COMMENT_PAGE = 30;
    private static final String SCRIPT = "<script>function native_android_get_images(){var s=[],m=document.images;"
            + "for(var i=0;i<m.length;i++)s.push(m[i].src);jsonlistener.getJson(JSON.stringify(s));}"
            + "function native_image_register_click(){var m=document.images;for(var i=0;i<m.length;i++)"
            + "m[i].onclick=function(){location.href=this.src.replace(/^https?:/,'image:');};}</script>";

    private final Gson gson = new Gson();

    @Override
    public StubResponse handle(StubRequest r) throws IOException {
        if ("api.quotes.example".equals(r.host) && r.path.equals("/feed/16/calendar/kx.php")) {
            return flashNews(r.param("nid", "0"));
        }
        if ("api.quotes.example".equals(r.host) && r.path.equals("/feed/16/pinglun/news.php")) {
            return comments(r.param("nc", ""), r.param("nid", "0"));
        }
        if ("data.example".equals(r.host) && r.path.equals("/16/pinglun/news_detail.php")) {
            return commentPage(r.param("nid", ""));
        }
        return null;
    }

    private StubResponse flashNews(String after) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : StubServer.page(rows("kx.tsv", -1, null), 0, after, FLASH_PAGE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("newsid", row[0]);
            item.put("publishtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(publish(row[1]) * 1000)));
            item.put("newstype", row[2]);
            item.put("importantlevel", row[3]);
            item.put("country", row[4]);
            item.put("previousvalue", row[5]);
            item.put("forecasevalue", row[6]);
            item.put("currentvalue", row[7]);
            item.put("newsanal", row[8]);
            item.put("newstitle", row[9]);
            item.put("content", row[9]);
            data.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return StubResponse.json(gson.toJson(body));
    }

    private StubResponse comments(String channel, String after) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] row : StubServer.page(rows("comments.tsv", 0, channel), 1, after, COMMENT_PAGE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("nid", row[1]);
            item.put("title", row[3]);
            item.put("picture", "");
            item.put("publish", String.valueOf(publish(row[2])));
            item.put("url", "http://data.example/16/pinglun/news_detail.php?nid=" + row[1]);
            data.add(item);
        }
        return HomeRoutes.list(data);
    }

    private StubResponse commentPage(String nid) throws IOException {
        List<String[]> found = rows("comments.tsv", 1, nid);
        if (found.isEmpty()) return StubResponse.notFound();
        String[] row = found.get(0);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(row[3])
                .append("</title>").append(SCRIPT).append("</head><body><h1>").append(row[3]).append("</h1><p>")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(publish(row[2]) * 1000))).append("</p>");
        for (String paragraph : row[4].split("\\|")) html.append("<p>").append(paragraph).append("</p>");
        return StubResponse.text("text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /** Title and content of the flash item of nid, pushed (StubServer.pushNews) or in kx.tsv; null if none has it. */
    static String[] flashItem(String nid) throws IOException {
        Map<?, ?> pushed = StubServer.running().pushedNews(nid);
        if (pushed != null) {
            String title = String.valueOf(pushed.get("newstitle"));
            return new String[]{title, pushed.get("content") != null ? String.valueOf(pushed.get("content")) : title};
        }
        for (String[] row : rows("kx.tsv", 0, nid)) return new String[]{row[9], row[9]};
        return null;
    }

    /** Rows of stubs/data/live/file whose column c equals v (-1: all), in file order. */
    private static List<String[]> rows(String file, int c, String v) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : StubServer.running().rows("live/" + file)) {
            if (c < 0 || row[c].equals(v)) rows.add(row);
        }
        return rows;
    }

    private static long publish(String minutesAgo) {
        return System.currentTimeMillis() / 1000 - Long.parseLong(minutesAgo) * 60;
    }
}
