package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the update check MainA runs at start (UpdateManager through FinanceApi.checkUpdate), answered from
 * stubs/data/start/versions.tsv (the home config MainA also asks for is HomeRoutes'):
 * <ul>
 * <li>api.quotes.example/15/app/check.php?package&amp;platform&amp;version&amp;time&amp;key=md5(package + platform +
 * version + time): the newest version, as {"code":"0","msg","version","url"}, msg telling what every version after
 * the asking one brings;</li>
 * <li>/15/app/finance-&lt;version&gt;.apk: the package of a listed version (a stand-in file).</li>
 * </ul>
 * A request whose key does not match gets code "9".
 */
public class StartRoutes implements Route {
    static final String HOST = "api.quotes.example";

    private final Gson gson = new Gson();

    @Override
    public StubResponse handle(StubRequest r) throws Exception {
        if (!HOST.equals(r.host)) return null;
        if (r.path.equals("/15/app/check.php")) {
            String fields = r.param("package", "") + r.param("platform", "") + r.param("version", "") + r.param("time", "");
            if (!QuoteRoutes.md5(fields).equalsIgnoreCase(r.param("key", ""))) return answer("9", "签名错误", null, null);
            return check(r.param("version", ""));
        }
        if (r.path.startsWith("/15/app/finance-") && r.path.endsWith(".apk")) {
            String name = r.path.substring("/15/app/finance-".length(), r.path.length() - 4);
            for (String[] v : versions()) {
                if (v[0].equals(name)) {
                    return StubResponse.bytes("application/vnd.android.package-archive",
                            ("stand-in package of version " + name).getBytes(StandardCharsets.UTF_8));
                }
            }
            return StubResponse.notFound();
        }
        return null;
    }

    private StubResponse check(String asking) throws IOException {
        List<String[]> versions = versions();
        StringBuilder notes = new StringBuilder();
        boolean after = versions.stream().noneMatch(v -> v[0].equals(asking));
        for (String[] v : versions) {
            if (after) {
                if (notes.length() > 0) notes.append('\n');
                notes.append(v[0]).append(": ").append(v[1]);
            }
            after |= v[0].equals(asking);
        }
        String newest = versions.get(versions.size() - 1)[0];
        return answer("0", notes.toString(), newest, "https://" + HOST + "/15/app/finance-" + newest + ".apk");
    }

    private StubResponse answer(String code, String msg, String version, String url) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("version", version);
        body.put("url", url);
        return StubResponse.json(gson.toJson(body));
    }

    /** Version name and what it brings, oldest first. */
    private static List<String[]> versions() throws IOException {
        return StubServer.running().rows("start/versions.tsv");
    }
}
