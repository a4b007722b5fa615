/*
 * Loads K-line data over the network and parses it into beans. requestKLine checks connectivity
 * and starts an AsyncTask on the thread pool; the task builds a signed URL in the background,
 * fetches the response text, then on the main thread gives the raw text to the listener and parses
 * it into klineList, dates and the volume range. The context and listener are fields shared with
 * the inner task, so a new request replaces the ones an earlier task will use when it finishes.
 */
package com.zenmeno.finance.a0000kline.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.a0000kline.listener.TextCallback;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.tools.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLineLoader {
    private Context context;
    private TextCallback listener;

    /**
     * 保存获取的数据。
     */
    List<KLineBean> klineList;
    /**
     * Maps each record's list index to its UpdateTime text; it is never cleared, so keys beyond a
     * shorter new parse keep earlier dates.
     */
    private SparseArray<String> dates = new SparseArray<>();

    /**
     * Running volume range updated in parseKLineJson; neither field is reset between parses, so
     * the range spans every parse on this loader.
     */
    private float maxVolume;
    private float minVolume;

    @SuppressLint("NewApi")
    public void requestKLine(String domain, String strMarket, String strZqdm, String strClass, Context context, TextCallback listener) {
        this.context = context;
        this.listener = listener;
        KLineLoadTask task = new KLineLoadTask();
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing on the serial
        // default executor; the argument order must match what fetchKLine reads from params.
        if (NetworkUtils.isNetworkAvailable(context))
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    domain, strMarket, strZqdm, strClass);
        else
            listener.onResult("{}");
    }

    /**
     * 解析K线JSON数据。
     */
    public void parseKLineJson(String kline) {
        // klineList is replaced on every call, so a listener reading it during onResult still sees
        // the previous parse.
        klineList = new ArrayList<>();
        JSONArray array;
        try {
            array = new JSONArray(kline);
            for (int i = 0; i < array.length(); i++) {
                KLineBean kLineBean = new KLineBean();
                JSONObject object = (JSONObject) array.get(i);
                kLineBean.date = getJsonString(object, "UpdateTime");
                // A missing field comes back as "" and Float.valueOf throws NumberFormatException,
                // which is caught here like JSONException.
                kLineBean.open = Float.valueOf(getJsonString(object, "Open"));
                kLineBean.close = Float.valueOf(getJsonString(object, "Close"));
                kLineBean.high = Float.valueOf(getJsonString(object, "High"));
                kLineBean.low = Float.valueOf(getJsonString(object, "Low"));
                kLineBean.vol = Float.valueOf(getJsonString(object, "Volume"));
                maxVolume = Math.max(kLineBean.vol, maxVolume);
                minVolume = Math.min(kLineBean.vol, minVolume);
                dates.put(i, kLineBean.date);
                klineList.add(kLineBean);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a missing or unreadable key into an empty string instead of an exception, leaving the
     * number parsing to fail.
     */
    private String getJsonString(JSONObject json, String param) {
        String str = "";
        try {
            str = json.getString(param);
        } catch (JSONException e) {
        }
        return str;
    }

    class KLineLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchKLine(params);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 查询并返回数据。
         */
        protected String fetchKLine(String... params) {
            // A null domain falls back to "hq" before the token, host and key are looked up with
            // it.
            String domain = params[0];
            if (null == domain)
                domain = "hq";
            String strMarket = params[1];
            String strZqdm = params[2];
            String strClass = params[3];

            // The same timestamp goes into the time parameter and, through encodeTime, into the
            // signed key, so both must come from this one call.
            String strValTime = RequestSigner.getTimestamp(context);
            String token = HQ_NET.getToken(domain);

            String urlFull = HQ_NET.getDomain(domain)
                    + "kline.php?excode=PA_EX"
                    + "&code=PA_CODE&type=PA_TYPE"
                    + "&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
            // Each placeholder is filled by text substitution; PA_EX and PA_KEY use replaceFirst,
            // which treats its replacement as a regex replacement string.
            urlFull = urlFull.replaceFirst("PA_EX", strMarket);
            urlFull = urlFull.replace("PA_CODE", strZqdm);
            urlFull = urlFull.replace("PA_TYPE", strClass);
            urlFull = urlFull.replace("PA_TIME", strValTime);
            urlFull = urlFull.replace("PA_TOKEN", token);

            // The key is built from market, encoded time, token and the domain's HQ_NET.getMd5Key,
            // then passed through RequestSigner.sign before it replaces PA_KEY.
            String strKey = strMarket + RequestSigner.encodeTime(strValTime)
                    + token + HQ_NET.getMd5Key(domain);
            strKey = RequestSigner.sign(strKey);
            urlFull = urlFull.replaceFirst("PA_KEY", strKey);
            return new JsonParser().fetch(urlFull);
        }

        /**
         * 完成，回调。
         */
        protected void deliverResult(String result) {
            // Runs on the main thread from onPostExecute; the listener gets the raw text first,
            // and parsing happens after it returns.
            super.onPostExecute(result);
            listener.onResult(result);
            parseKLineJson(result);
        }
    }

}
