/*
 * Static helpers that open server-provided HTML in WebViewComm and share a link. loadNewsDetail
 * builds a signed, timestamped request URL for a news id and hands it to openHtmlPage.
 * openHtmlPage fetches the body with Volley and starts WebViewComm with the HTML, with the URL as
 * the share link, and with the title; a failed request only shows a toast. shareLink passes a URL
 * and title to ShareSender.
 */
package com.zenmeno.finance.m2006.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2006.ui.WebViewComm;
import com.zenmeno.finance.common.share.ShareSender;

public class ShareHelper {
    public static void loadNewsDetail(final Context context, RequestQueue queue, final String nid,
            final String title) {
        // The key is sign(nid + time); e.g. nid "123" and time "456" sign "123456". The URL
        // carries nid, time and that key.
        String time = RequestSigner.getTimestamp(context);
        final String url = "http://data.example/16/pinglun/news_detail.php?s=YOUR_APP_KEY&nid="
                + nid + "&time=" + time + "&key=" + RequestSigner.sign(nid + time);
        openHtmlPage(context, queue, url, title, "您的网络环境比较差...");
    }

    /** Fetches the page at url and shows its HTML in WebViewComm under title; failure shows the toast. */
    public static void openHtmlPage(final Context context, RequestQueue queue, final String url, final String title,
            final String failure) {
        queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread. The fetched URL doubles as the share
                // link, and since no web_url extra is set, WebViewComm shows the html.
                Intent intent = new Intent(context, WebViewComm.class);
                intent.putExtra("html", response);
                intent.putExtra("share_url", url);
                intent.putExtra("web_title", title);
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    public static void shareLink(Context context, String url, String title) {
        // Builds a ShareSender for the title with a fixed code, sets the link and sends it.
        ShareSender sender = new ShareSender(context, 10003, title);
        sender.setUrl(url);
        sender.send();
    }
}
