package com.zenmeno.stub.routes;

import com.zenmeno.stub.QuoteBook;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in quote server (the hosts of HQ_NET): list.php, custom.php, kline.php and time.php, answered from the
 * running server's {@link QuoteBook} (formats there). Every answer is a top-level JSON array. Each request must be
 * signed: key = md5(excode + url-encoded time + token + md5 key), with the token and md5 key of the host's market;
 * 403 otherwise.
 */
public class QuoteRoutes implements Route {
    /** Host -> {token, md5 key} of that market. */
    static final Map<String, String[]> MARKETS = new HashMap<>();
    static final int BARS = 150;

    static {
        MARKETS.put("hq.quotes.example", new String[] {"hqandroid", "hq_quote_md5"});
        MARKETS.put("yb.quotes.example", new String[] {"ybandroid", "yb_quote_md5"});
    }

    @Override
    public StubResponse handle(StubRequest request) throws Exception {
        String[] market = MARKETS.get(request.host);
        if (market == null) return null;
        String time = URLEncoder.encode(request.param("time", ""), "UTF-8");
        if (!md5(request.param("excode", "") + time + market[0] + market[1]).equalsIgnoreCase(request.param("key", ""))) {
            return new StubResponse(403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
        }
        QuoteBook book = StubServer.running().quotes();
        if (request.path.equals("/list.php")) {
            StringBuilder b = new StringBuilder("[");
            for (QuoteBook.Instrument in : book.exchange(request.param("excode"))) append(b, in.json());
            return StubResponse.json(b.append(']').toString());
        }
        if (request.path.equals("/custom.php")) {
            StringBuilder b = new StringBuilder("[");
            for (String entry : request.param("code", "").split(",")) {
                QuoteBook.Instrument in = book.find(entry.substring(entry.indexOf('|') + 1).trim());
                if (in != null) append(b, in.json());
            }
            return StubResponse.json(b.append(']').toString());
        }
        if (request.path.equals("/kline.php") || request.path.equals("/time.php")) {
            QuoteBook.Instrument in = book.find(request.param("code"));
            String bars = in == null ? null
                    : request.path.equals("/time.php") ? book.intraday(in) : book.kline(in, request.param("type"), BARS);
            return StubResponse.json(bars == null ? "[]" : bars);
        }
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void append(StringBuilder b, String json) {
        if (b.length() > 1) b.append(',');
        b.append(json);
    }
}
