package com.zenmeno.stub;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request that reached the stand-in server: the host and path the app named, its query and form parameters. */
public class StubRequest {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String body;

    public StubRequest(String method, String host, String path, String query, String body, String contentType) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body == null ? "" : body;
        parse(query);
        // Form fields are parsed after the query, so a name in both keeps the body's value; a pair
        // that fails to decode is kept raw.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(this.body);
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.put(name, value);
            }
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** True when the path ends with the given file name, e.g. "list.php". */
    public boolean is(String pathEnd) {
        return path.endsWith(pathEnd);
    }
}
