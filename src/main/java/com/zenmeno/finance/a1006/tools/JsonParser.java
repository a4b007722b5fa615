/*
 * Wraps NetworkUtils to download quote-server JSON and turn it into PriceData and KData lists.
 * fetch turns a failed request into "". The parsers then read that as invalid JSON and return an
 * empty list. Parsing stops at the first malformed element and keeps what came before it.
 */
package com.zenmeno.finance.a1006.tools;

import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.QuoteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the quote server's JSON (blocking; call it off the main thread). Quote lists (list.php, custom.php) and
 * K-line bars (kline.php, time.php) are top-level JSON arrays; on any failure the lists come back empty.
 */
public class JsonParser {
    private final QuoteUtils quoteUtils = new QuoteUtils();

    /** The body of an HTTP GET of the URL, or "" when the request fails. */
    public String fetch(String url) {
        String body = new NetworkUtils().fetch(url);
        return body == null ? "" : body;
    }

    /** The quotes of a list.php or custom.php URL, in the server's order; also takes such a JSON array as text. */
    public List<PriceData> parsePriceList(String urlOrJson) {
        ArrayList<PriceData> list = new ArrayList<>();
        // Text starting with "http" is fetched first; anything else goes straight to JSONArray,
        // and null ends in the caught exception with an empty list.
        String json = urlOrJson != null && urlOrJson.startsWith("http") ? fetch(urlOrJson) : urlOrJson;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text because parsePriceJson takes a JSON
                // string; elements it rejects are skipped, so the list can be shorter than the
                // array.
                PriceData price = quoteUtils.parsePriceJson(array.getJSONObject(i).toString(), null);
                if (price != null) list.add(price);
            }
        } catch (JSONException | NullPointerException e) {
            // not a quote list: what was read so far stands
        }
        return list;
    }

    /** The bars of a kline.php or time.php URL, oldest first. */
    public List<KData> parseKLineList(String url) {
        List<KData> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(fetch(url));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                KData k = new KData();
                // These keys are required: a missing one throws, and the list ends with the bars
                // before it.
                k.setK_timeLong(o.getString("UpdateTime"));
                k.setK_open(o.getString("Open"));
                k.setK_close(o.getString("Close"));
                k.setK_high(o.getString("High"));
                k.setK_low(o.getString("Low"));
                k.setK_volume(o.getString("Volume"));
                // A bar without Average takes its close, e.g. Close "12.5" gives Average "12.5".
                k.setK_average(o.optString("Average", k.getK_close()));
                list.add(k);
            }
        } catch (JSONException e) {
            // not a bar list: what was read so far stands
        }
        return list;
    }
}
