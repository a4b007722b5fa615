/*
 * Three lookups pick one of two fixed values by the same test, so a flag that selects a domain
 * always gets the matching token and md5 key.
 */
package com.zenmeno.finance.a1006.data;

/**
 * The quote server of each market set: "flag_yb" is the collectibles market (yb), every other flag (including "hq",
 * "" and null) the main quote market. The base URL ends with "/" so callers append "list.php" and the like; the
 * token goes into the request and the md5 key into the request's signature.
 */
public class HQ_NET {
    public static final String FLAG_YB = "flag_yb";

    public static String getDomain(String flag) {
        // The constant is the receiver of equals, so a null flag causes no exception and yields
        // the main market's values.
        return FLAG_YB.equals(flag) ? "http://yb.quotes.example/" : "http://hq.quotes.example/";
    }

    public static String getToken(String flag) {
        return FLAG_YB.equals(flag) ? "ybandroid" : "hqandroid";
    }

    public static String getMd5Key(String flag) {
        return FLAG_YB.equals(flag) ? "yb_quote_md5" : "hq_quote_md5";
    }
}
