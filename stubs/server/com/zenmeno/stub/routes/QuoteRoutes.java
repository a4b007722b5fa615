package com.zenmeno.stub.routes;

import com.zenmeno.stub.QuoteBook;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in quote server (the hosts of HQ_NET): list.php, custom.php, kline.php and time.php, answered from the
 * running server's {@link QuoteBook} (formats there). Every answer is a top-level JSON array.
 */
public class QuoteRoutes implements Route {
    static final List<String> HOSTS = Arrays.asList("hq.quotes.example", "yb.quotes.example");
    static final int BARS = 150;

    @Override
    public StubResponse handle(StubRequest request) {
        if (!HOSTS.contains(request.host)) return null;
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

    private static void append(StringBuilder b, String json) {
        if (b.length() > 1) b.append(',');
        b.append(json);
    }
}
