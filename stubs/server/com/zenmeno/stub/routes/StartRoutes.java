package com.zenmeno.stub.routes;

import com.google.gson.Gson;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the update server MainA asks at start (htmdata.finance-portal.example/portal/16/update/, see
 * UpdateManager), answered from stubs/data/start/versions.tsv (the home config of the same host is HomeRoutes'):
 * <ul>
 * <li>update/android.php?version&time&key=md5(version+time): the newest version of versions.tsv, as
 * {"code":"0","data":{"version_code","version_name","url","desc"}}, desc telling what every version newer than the
 * asking one brings;</li>
 * <li>update/finance-&lt;name&gt;.apk: the package of a listed version (a stand-in file).</li>
 * </ul>
 * A request whose key does not match gets 403.
 */
public class StartRoutes implements Route {
    static final String HOST = "htmdata.finance-portal.example";
    static final String BASE = "/portal/16/";

    private final Gson gson = new Gson();

    @Override
    public StubResponse handle(StubRequest r) throws Exception {
        if (!HOST.equals(r.host) || !r.path.startsWith(BASE)) return null;
        String path = r.path.substring(BASE.length());
        if (path.equals("update/android.php")) {
            return signed(r, r.param("version", "")) ? update(Integer.parseInt(r.param("version", "0"))) : forbidden();
        }
        if (path.startsWith("update/finance-") && path.endsWith(".apk")) {
            String name = path.substring("update/finance-".length(), path.length() - 4);
            for (String[] v : rows("versions.tsv")) {
                if (v[1].equals(name)) {
                    return StubResponse.bytes("application/vnd.android.package-archive",
                            ("stand-in package of version " + name).getBytes(StandardCharsets.UTF_8));
                }
            }
            return StubResponse.notFound();
        }
        return null;
    }

    private StubResponse update(int asking) throws IOException {
        String[] newest = null;
        StringBuilder desc = new StringBuilder();
        for (String[] v : rows("versions.tsv")) {
            newest = v;
            if (Integer.parseInt(v[0]) > asking) {
                if (desc.length() > 0) desc.append('\n');
                desc.append(v[1]).append(": ").append(v[2]);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version_code", Integer.parseInt(newest[0]));
        data.put("version_name", newest[1]);
        data.put("url", "http://" + HOST + BASE + "update/finance-" + newest[1] + ".apk");
        data.put("desc", desc.toString());
        return answer(data);
    }

    private StubResponse answer(Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "0");
        body.put("data", data);
        return StubResponse.json(gson.toJson(body));
    }

    private static boolean signed(StubRequest r, String fields) throws Exception {
        return QuoteRoutes.md5(fields + r.param("time", "")).equalsIgnoreCase(r.param("key", ""));
    }

    private static StubResponse forbidden() {
        return new StubResponse(403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(StubServer.running().data("start/" + file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }
}
