/*
 * Sends every account request as a signed form POST. Each public method names its page and value
 * pairs; post joins BASE with the page and the form built by signedQuery and sends it through
 * NetworkUtils, and parse turns the answer into LoginData. loadUserInfo skips parsing and returns
 * the raw text. openNews instead builds a signed GET link and hands it to ShareHelper.
 */
package com.zenmeno.finance.mxxxx.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2006.util.ShareHelper;
import com.zenmeno.finance.mxxxx.model.LoginData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The account requests. Each call blocks (callers run it in an AsyncTask), posts its values as a form to
 * {@link #BASE}{@code <name>.php} with s, time (the caller's time value) and key (the signature of the values followed
 * by the time), and returns the parsed answer, or null when the server cannot be reached or answers nothing usable.
 */
public class AccountApi {
    /**
     * Every post goes to this prefix followed by the page name.
     */
    static final String BASE = "https://api.quotes.example/15/m/user/";
    static final String NOTICE_DETAIL = "https://api.quotes.example/feed/16/general/notice_detail.php";

    public LoginData login(Context context, String phone, String password, String time) {
        return parse(post("login.php", time, "phone", phone, "password", password));
    }

    /** Asks for the SMS code that registering this phone needs. */
    public LoginData sendCode(String phone, String time) {
        return parse(post("register_code.php", time, "phone", phone));
    }

    public LoginData register(String phone, String password, String verifyCode, String time) {
        return parse(post("register.php", time, "phone", phone, "password", password, "code", verifyCode));
    }

    /** Asks for the SMS code that recovering this phone's password needs. */
    public LoginData sendVerifyCode(String phone, String time) {
        return parse(post("find_code.php", time, "phone", phone));
    }

    /** Answers the account's password in user.password when the SMS code is right. */
    public LoginData retrievePassword(String phone, String verifyCode, String time) {
        return parse(post("find_password.php", time, "phone", phone, "code", verifyCode));
    }

    public LoginData updateName(String token, String userId, String name, String time) {
        return parse(post("modify_name.php", time, "uid", userId, "token", token, "name", name));
    }

    /** Answers the new password in user.password. */
    public LoginData updatePassword(String token, String userId, String password, String time) {
        return parse(post("modify_password.php", time, "uid", userId, "token", token, "password", password));
    }

    /** The account's details as the server's raw answer (null when unreachable). */
    public String loadUserInfo(String userId, String token, String time) {
        // Skips parse, so the caller gets the text as received.
        return post("info.php", time, "uid", userId, "token", token);
    }

    /** Fetches an announcement's page and shows it in WebViewComm, titled with the announcement's title. */
    public static void openNews(Context context, String newsId, RequestQueue queue, String title) {
        String time = RequestSigner.getTimestamp(context);
        // The link carries the same s, time and key parameters in a query string, with the key
        // signed over the news id followed by the time.
        ShareHelper.openHtmlPage(context, queue, NOTICE_DETAIL + "?s=YOUR_APP_KEY&nid=" + newsId + "&time=" + time
                + "&key=" + RequestSigner.sign(newsId + time), title, "网络异常,请稍后重试");
    }

    private static LoginData parse(String json) {
        try {
            // A null answer from an unreachable server gives null without calling Gson.
            return json == null ? null : new Gson().fromJson(json, LoginData.class);
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    private static String post(String page, String time, String... pairs) {
        return new NetworkUtils().post(BASE + page, signedQuery(time, pairs));
    }

    /**
     * s, the values, time and key (the signature of the values followed by the time) as a query; names and values
     * alternate in pairs; null values are sent empty. The binary-order requests (m2005 AccountHelper) sign the same way.
     */
    public static String signedQuery(String time, String... pairs) {
        try {
            StringBuilder form = new StringBuilder("s=YOUR_APP_KEY");
            StringBuilder signed = new StringBuilder();
            // Names sit at even indexes with their values after them, so pairs must have even
            // length; an odd count reads past the end and throws. Example: time "t" with pairs
            // phone "138" and code "42" gives s=…&phone=138&code=42&time=t&key=sign("13842t").
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value becomes "" both in the form and in the signed text, so the two
                // agree.
                String value = pairs[i + 1] == null ? "" : pairs[i + 1];
                // The form carries URL-encoded values, while the signature uses them raw, in pair
                // order, with no separators.
                form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
                signed.append(value);
            }
            form.append("&time=").append(URLEncoder.encode(time, "UTF-8"))
                    .append("&key=").append(RequestSigner.sign(signed + time));
            return form.toString();
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
