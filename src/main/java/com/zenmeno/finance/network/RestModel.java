/*
 * Groups the reply shapes of the network calls as nested classes with public fields, so one Gson
 * pass fills a whole reply. Most carry a code string that callers compare with "0" before reading
 * anything else. The generic ones (RestData, RestNews, RestList) differ only in the name of the
 * field that holds the items.
 */
package com.zenmeno.finance.network;

import com.zenmeno.finance.a1006.data.AlertPrice2;
import com.zenmeno.finance.a1006.data.SingleAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON bodies FinanceApi's callbacks receive, one nested type each. Gson fills the public
 * fields by name; "code" "0" means success.
 */
public class RestModel {

    /**
     * Answer of calls that only report success or failure, such as close.php from
     * CloseOrderFragment; callers compare getCode() with "0" and pass any other code to
     * ErrorCodeMapper.
     */
    public static class CommonResponse {
        public String code;
        public String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Unlike PriceWarn, warn here is one SingleAlert object and not a list, so a JSON array in
     * that field cannot be read into it.
     */
    public static class PriceSingleWarn {
        public String code;
        public SingleAlert warn;
    }

    public static class PriceWarn {
        public String code;
        public List<AlertPrice2> warn;
    }

    public static class WarnNotice {
        public String code;
        public String msg;
        public List<AlertPrice2> warn;
    }

    /** A page of items; a page shorter than 30 is the last one. */
    public static class RestData<T> {
        public String code;
        public String msg;
        public String timestamp;
        /**
         * The timestamp arrives and stays a string; nothing here converts it.
         */
        public ArrayList<T> data;
    }

    /** The video detail's answer: the same body as RestData. */
    public static class RestVideoData<T> extends RestData<T> {
    }

    public static class RestNews<T> {
        public String code;
        public String msg;
        public String timestamp;
        public List<T> news;
    }

    public static class RestList<T> {
        public String code;
        public String msg;
        public List<T> list;
    }

    public static class RMBprice {
        public String code;
        public String name;
        public String price;
    }

    /** One pushed article, fetched by its id. */
    public static class NewsModel {
        public String code;
        public String title;
        public String publish;
        public String image;
    }

    /** A magazine article; Serializable because it travels inside RssList extras. */
    public static class RssNews implements Serializable {
        public String nid;
        public String title;
        public String publish;
        public String picture;
        /**
         * readState is an int, so an answer that leaves it out reads as 0.
         */
        public int readState;
    }

    public static class Ranking {
        public String realname;
        public String totalprofit;
        public String img;
    }

    public static class VersionInfo {
        public String code;
        public String msg;
        public String version;
        public String url;
    }

    /** Answer of tradeLogin: code "0" with the session token, the account and its open positions. */
    public static class TradeLogin {
        public String code;
        public String msg;
        public String token;
        public com.zenmeno.finance.trading.model.UserDataItem user;
        /**
         * The answer may omit positions; TLoginA puts an empty list in place of a null one.
         */
        public List<com.zenmeno.finance.trading.model.PositionItem> positions;
    }

    /** The dollar-index guess game: the index now, the user's open guess ("up"/"down", "" none) and its record. */
    public static class UsdGuess {
        public String code;
        public String msg;
        public String price;
        public String guess;
        public String guessprice;
        public String right;
        public String wrong;
    }
}
