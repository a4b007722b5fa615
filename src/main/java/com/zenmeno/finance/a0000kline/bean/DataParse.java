package com.zenmeno.finance.a0000kline.bean;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析K线数据
 */
public class DataParse {

    private ArrayList<KLineBean> kDatas = new ArrayList<>();
    private SparseArray<String> xValuesLabel = new SparseArray<>();

    private float volmax;

    /**
     * 按代码分组的日K线数据中所取的代码
     */
    private String code = "sz002081";

    /**
     * Expects obj.data.<code>.day to be an array of rows [date, open, close, high, low, vol]. If
     * "data" or the code key is missing, no rows are added.
     */
    public void parseKLine2(JSONObject obj){
        ArrayList<KLineBean>mDatas = new ArrayList<>();
        JSONObject data = obj.optJSONObject("data") == null ? null : obj.optJSONObject("data").optJSONObject(code);

        JSONArray arr = data == null ? null : data.optJSONArray("day");

        if (arr != null) {
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                // A row that is not an array makes inner null, and the next optString throws.
                JSONArray inner = arr.optJSONArray(i);
                KLineBean k = new KLineBean();
                mDatas.add(k);

                k.date = inner.optString(0);
                k.open = (float) inner.optDouble(1);
                k.close = (float) inner.optDouble(2);
                k.high = (float) inner.optDouble(3);
                k.low = (float) inner.optDouble(4);
                k.vol = (float) inner.optDouble(5);

                // volmax is never reset, so it stays the maximum over every call on this instance.
                volmax = Math.max(k.vol, volmax);
                // Label keys restart at 0 on each call, while kDatas keeps appending.
                xValuesLabel.put(i, k.date);

            }

        }
        // Rows are added to kDatas only after the whole array has been read.
        kDatas.addAll(mDatas);
    }


    /**
     * 解析JSON数组形式的K线数据
     */
    public void parseKLine(String result) {
        // A JSONException or a missing or unreadable number stops the loop, but rows added before
        // the bad element stay in kDatas.
        try {
            JSONArray array = new JSONArray(result);

            for (int i = 0; i < array.length(); i++) {
                KLineBean k = new KLineBean();
                JSONObject object = (JSONObject) array.get(i);
                k.date = getJsonValue(object, "UpdateTime");
                // A missing field comes back as "", and Float.valueOf("") throws
                // NumberFormatException, which the catch below handles.
                k.open = Float.valueOf(getJsonValue(object, "Open"));
                k.close = Float.valueOf(getJsonValue(object, "Close"));
                k.high = Float.valueOf(getJsonValue(object, "High"));
                k.low = Float.valueOf(getJsonValue(object, "Low"));
                k.vol = Float.valueOf(getJsonValue(object, "Volume"));

                volmax = Math.max(k.vol, volmax);
                xValuesLabel.put(i, k.date);
                kDatas.add(k);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the key is absent or the value cannot be read as a string.
     */
    private String getJsonValue(JSONObject jsonObj, String name) {
        String value = "";
        try {
            value = jsonObj.getString(name);
        } catch (JSONException e) {
        }
        return value;
    }

    public float getVolmax() {
        return volmax;
    }

    public ArrayList<KLineBean> getKLineDatas() {
        return kDatas;
    }
}
