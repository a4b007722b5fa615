/*
 * Retrofit 1 description of the finance backend. Each method maps to one GET path under the
 * adapter's endpoint and turns each @Query argument into a URL-encoded query parameter. Retrofit
 * leaves out any parameter whose argument is null. Every method returns nothing and hands the
 * converted body or the error to its Callback asynchronously, and the callback's generic type
 * decides what the body is parsed into. Every method takes s, time and key, passed through as
 * given. NetworkClient builds the implementations with the default converter or Simple XML.
 */
package com.zenmeno.finance.network;

import com.zenmeno.finance.a1007.model.AnalystAnswerResponse;
import com.zenmeno.finance.a1007.model.AnalystListResponse;
import com.zenmeno.finance.a1007.model.AnalystQaResponse;
import com.zenmeno.finance.a1003.model.GoldShopResponse;
import com.zenmeno.finance.a1024.data.A1024NewsResponse;
import com.zenmeno.finance.m1005.model.FreshNew;
import com.zenmeno.finance.m1006.model.CalendarEvent;
import com.zenmeno.finance.m1006.model.CalendarItem;
import com.zenmeno.finance.m1006.model.CalendarItem2;
import com.zenmeno.finance.m1006.model.CountryItem;
import com.zenmeno.finance.m1006.model.ForecastItem;
import com.zenmeno.finance.m1006.model.KpiItem;
import com.zenmeno.finance.m1010.data.NewsResponse;
import com.zenmeno.finance.m1010.data.RssList;
import com.zenmeno.finance.m1010.data.RssOrderNews;
import com.zenmeno.finance.m2007.tools.VideoItem;
import com.zenmeno.finance.mxxxx.model.NewsItem;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FinanceApi {

  /**
   * appId goes out as pid and tag as s; the reply is only the generic CommonResponse.
   */
  @GET("/15/content/paper/rss.php")
  void recordOrder(@Query("s") final String tag, @Query("pid") final String appId,
      @Query("type") final String type, @Query("time") final String time,
      @Query("key") final String key, final Callback<RestModel.CommonResponse> cb);

  /**
   * Same path, query names and response type as orderedMagazine; only the Java parameter names
   * differ.
   */
  @GET("/15/content/paper/me.php")
  void first_default(@Query("s") String s, @Query("rss") String rss, @Query("time") String time,
      @Query("key") String key, Callback<RssOrderNews> cb);

  /**
   * Reads one price alert, picked by the device (package, platform, device_token) together with
   * the instrument's excode and code.
   */
  @GET("/15/warn/single.php")
  void getSingleAlertInfo(@Query("s") String s, @Query("package") String packages,
      @Query("platform") String platform, @Query("device_token") String device_token,
      @Query("excode") String excode, @Query("code") String code, @Query("time") String time,
      @Query("key") String key, Callback<RestModel.PriceSingleWarn> cb);

  /**
   * package_name goes out as the rss parameter; first_default sends the identical request.
   */
  @GET("/15/content/paper/me.php")
  public void orderedMagazine(@Query("s") String tag, @Query("rss") String package_name,
      @Query("time") String time, @Query("key") String key, Callback<RssOrderNews> cb);

  @GET("/15/capture/stock_news_flash.php")
  public void getA1024News(@Query("s") String tag, @Query("id") String id, @Query("publish") String publish, @Query("more") String more,
      @Query("time") String time, @Query("key") String key,
      Callback<A1024NewsResponse> cb);

  /**
   * The feedback text and contact are query parameters on a GET, so they travel in the URL,
   * encoded by Retrofit.
   */
  @GET("/15/m/feedback/feedback.php")
  void createSuggest(@Query("s") String tag, @Query("platform") final String platform,
                     @Query("info") final String info, @Query("content") final String content,
                     @Query("contact") final String contact, @Query("time") final String time,
                     @Query("key") final String key, final Callback<RestModel.CommonResponse> cb);


  /**
   * id is sent as nid; the reply wraps mxxxx NewsItem entries in RestData.
   */
  @GET("/feed/16/general/notice.php")
  void getAnnouncement(@Query("s") String tag, @Query("nid") String id,
      @Query("time") String time, @Query("key") String key,
      final Callback<RestModel.RestData<NewsItem>> cb);

  /**
   * Unlike the video list below, the detail reply is typed as RestVideoData rather than RestData.
   */
  @GET("/feed/16/video/detail.php")
  void getVideoDetailList(@Query("s") String tag, @Query("vid") String vid,
      @Query("time") String time, @Query("key") String key,
      final Callback<RestModel.RestVideoData<VideoItem>> cb);

  @GET("/feed/16/video/list.php")
  void getVideoList(@Query("s") String s, @Query("vc") String vc, @Query("vid") String vid,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<VideoItem>> cb);


  /**
   * Calendar family: each /feed/16/calendar/ call replies with a RestData of its own item model,
   * except freshNews.
   */
  @GET("/feed/16/calendar/day.php")
  void calendar(@Query("s") String s, @Query("day") String day, @Query("time") String time,
      @Query("key") String key, Callback<RestModel.RestData<CalendarEvent>> cb);

  @GET("/feed/16/calendar/country.php")
  void listCountryData(@Query("s") String s, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<CountryItem>> cb);

  @GET("/feed/16/calendar/bank.php")
  void listBank(@Query("s") String s, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<CalendarItem>> cb);

  @GET("/feed/16/calendar/usa.php")
  void listUSA(@Query("s") String s, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<CalendarItem2>> cb);

  /**
   * The Java argument t is sent as type, next to day.
   */
  @GET("/feed/16/calendar/event.php")
  void calendarForecast(@Query("s") String s, @Query("type") String t, @Query("day") String day,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<ForecastItem>> cb);

  /**
   * Indicators for one country, chosen by the country value.
   */
  @GET("/feed/16/calendar/country_kpi.php")
  void listCountryKPI(@Query("s") String s, @Query("country") String country,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<KpiItem>> cb);

  /**
   * Sits under the calendar path but parses into a single FreshNew, not a RestData wrapper.
   */
  @GET("/feed/16/calendar/kx.php")
  void freshNews(@Query("s") String s, @Query("nid") String nid, @Query("time") String time,
      @Query("key") String key, Callback<FreshNew> cb);

  @GET("/15/w/gold_brand.php")
  void listGoldShop(@Query("s") String s, @Query("time") String time, @Query("key") String key,
      Callback<GoldShopResponse> cb);

  /**
   * The callback type is a bare ArrayList, so the body converts straight into a list with no
   * wrapper object around it.
   */
  @GET("/15/w/forex.php")
  void listRMBPrices(@Query("s") String s, @Query("time") String time, @Query("key") String key,
      Callback<ArrayList<RestModel.RMBprice>> cb);

  /**
   * id is sent as nid; the reply parses as RestModel.NewsModel, not the NewsResponse the other
   * news lists use.
   */
  @GET("/15/w/live.php")
  void getPushNews(@Query("s") String tag, @Query("nid") String id,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.NewsModel> cb);


  /**
   * The OTC, quote and general news lists parse into NewsResponse; this one picks its source with
   * oid plus the nc and nid pair.
   */
  @GET("/15/otcbeta/news.php")
  public void getOTCNews(@Query("s") String tag, @Query("oid") String id,
      @Query("nc") String nc, @Query("nid") String nid,
      @Query("time") String time, @Query("key") String key,
      Callback<NewsResponse> cb);




  /**
   * excode and code pick the instrument; nc and nid are forwarded like the other lists.
   */
  @GET("/15/exchange/news.php")
  public void getHQNews(@Query("s") String tag, @Query("excode") String excode,
      @Query("code") String code, @Query("nc") String nc, @Query("nid") String nid,
      @Query("time") String time, @Query("key") String key,
      Callback<NewsResponse> cb);

  /**
   * Different path from getHQNews: it sends oid, cid and last in place of excode, code, nc and
   * nid, with the same NewsResponse reply.
   */
  @GET("/15/content/wen/news.php")
  public void getHQNews_yb(@Query("s") String tag, @Query("oid") String oid,
      @Query("cid") String cid, @Query("last") String last, @Query("time") String time, @Query("key") String key,
      Callback<NewsResponse> cb);

  @GET("/feed/16/news/list.php")
  public void getNews(@Query("s") String tag, @Query("nc") String nc, @Query("nid") String nid,
      @Query("time") String time, @Query("key") String key, Callback<NewsResponse> cb);




  /**
   * The full class name is needed because the simple name NewsItem is already taken by the mxxxx
   * import; these items are the m2006 type.
   */
  @GET("/feed/16/pinglun/news.php")
  void getMommentList(@Query("s") String s, @Query("nc") String nc, @Query("nid") String nid,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<com.zenmeno.finance.m2006.util.NewsItem>> cb);

  /**
   * Magazine articles come back as RestNews of RssNews, selected by oid, pid and nid.
   */
  @GET("/15/content/paper/news.php")
  void listMagazineNews(@Query("s") String s, @Query("oid") String oid, @Query("pid") String pid,
      @Query("nid") String nid, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestNews<RestModel.RssNews>> cb);

  @GET("/15/content/paper/list.php")
  void listMagazine(@Query("s") String s,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestList<RssList>> cb);


  /**
   * Shares the RestData of Ranking reply shape with kGameTop10.
   */
  @GET("/15/m/simulated_trade/ranking.php")
  void listRanking(@Query("s") String s,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.RestData<RestModel.Ranking>> cb);

  /**
   * The uid, the new avatar value and the session token all travel as query parameters.
   */
  @GET("/15/m/user/modify_avatar.php")
  void modifyAvatar(@Query("s") String s, @Query("uid") String uid, @Query("avatar") String avatar,
      @Query("token") String token, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.CommonResponse> cb);

  /**
   * The warn calls from here to removeAlertNotice identify the device by package, platform and
   * device_token rather than by a user id.
   */
  @GET("/15/warn/list.php")
  void listPriceAlert(@Query("s") String s, @Query("package") String packages,
      @Query("platform") String platform, @Query("device_token") String device_token,
      @Query("time") String time, @Query("key") String key, Callback<RestModel.PriceWarn> cb);

  /**
   * excode and code name the instrument and the *_name values carry its display names. up, down
   * and rate are plain strings, so any number formatting is the caller's job.
   */
  @GET("/15/warn/save.php")
  void updatePriceAlert(@Query("s") String s, @Query("package") String packages,
      @Query("platform") String platform, @Query("device_token") String device_token,
      @Query("excode") String excode, @Query("excode_name") String excode_name,
      @Query("code") String code, @Query("code_name") String code_name, @Query("up") String up,
      @Query("down") String down, @Query("rate") String rate, @Query("time") String time,
      @Query("key") String key, Callback<RestModel.CommonResponse> cb);

  /**
   * Sends no excode or code, so the request names only the device, not one alert.
   */
  @GET("/15/warn/remove.php")
  void removeAlertNotice(@Query("s") String s, @Query("package") String packages,
      @Query("platform") String platform, @Query("device_token") String device_token,
      @Query("time") String time, @Query("key") String key,
      Callback<RestModel.CommonResponse> cb);

  /**
   * Unlike the other warn calls it also sends id, whose Java name is uid.
   */
  @GET("/15/warn/notice.php")
  void listAlertNotice(@Query("s") String s, @Query("id") String uid,
      @Query("package") String packages, @Query("platform") String platform,
      @Query("device_token") String device_token, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.WarnNotice> cb);

  /**
   * Analyst calls: the online list here, then one expert's answers and all answers, both paged by
   * a page string.
   */
  @GET("/15/financialplanner/expert_online.php")
  public void getAnalystList(@Query("s") String tag, @Query("time") String time,
                             @Query("key") String key, Callback<AnalystListResponse> cb);

  @GET("/15/financialplanner/expert_answer.php")
  public void getAnalyst(@Query("s") String tag, @Query("expertid") String expertid,
                             @Query("page") String page, @Query("time") String time,
                             @Query("key") String key, Callback<AnalystAnswerResponse> cb);

  @GET("/15/financialplanner/expert_allanswer.php")
  public void getAnalyst_QA(@Query("s") String tag, @Query("page") String page,
                         @Query("time") String time,
                         @Query("key") String key, Callback<AnalystQaResponse> cb);


  /**
   * curVersionName is sent as version; the reply parses into VersionInfo.
   */
  @GET("/15/app/check.php")
  public void checkUpdate(@Query("s") String tag, @Query("package") String packages,
      @Query("platform") String platform, @Query("version") String curVersionName,
      @Query("time") String time, @Query("key") String key, Callback<RestModel.VersionInfo> cb);

  /**
   * Simulated-trading login (TLoginA): the account's token, summary and open positions.
   */
  @GET("/15/m/simulated_trade/login.php")
  void tradeLogin(@Query("s") String s, @Query("username") String username,
      @Query("password") String password, @Query("time") String time, @Query("key") String key,
      Callback<RestModel.TradeLogin> cb);

  /**
   * Closes lots of an open position (trading.fragments): ordertype "market" at the current price, "limit" at
   * price. A refused close answers a trading error code (ErrorCodeMapper).
   */
  @GET("/15/m/simulated_trade/close.php")
  void closeOrder(@Query("s") String s, @Query("token") String token, @Query("ticketid") String ticketId,
      @Query("ordertype") String orderType, @Query("units") String units, @Query("price") String price,
      @Query("time") String time, @Query("key") String key, Callback<RestModel.CommonResponse> cb);

  /** The K-line game's ten players with the highest profit. */
  @GET("/15/m/game/kline_top10.php")
  void kGameTop10(@Query("s") String s, @Query("uid") String uid, @Query("time") String time,
      @Query("key") String key, Callback<RestModel.RestData<RestModel.Ranking>> cb);

  /** The dollar-index guess: guess "up" or "down" places one, null only reads the state. */
  @GET("/15/m/game/usd_guess.php")
  void usdGuess(@Query("s") String s, @Query("uid") String uid, @Query("guess") String guess,
      @Query("time") String time, @Query("key") String key, Callback<RestModel.UsdGuess> cb);
}
