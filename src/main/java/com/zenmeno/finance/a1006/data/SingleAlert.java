/*
 * Gson binding for one alert record. Each public field maps to the JSON key named in its
 * @SerializedName, which lets packagename read the key "package", a Java reserved word. Every
 * value is a string, and Gson leaves a field null when its key is absent from the JSON.
 */
package com.zenmeno.finance.a1006.data;

import com.google.gson.annotations.SerializedName;

public class SingleAlert {
    @SerializedName("code_name")
    public String code_name;//代码名称
    @SerializedName("excode_name")
    public String excode_name;//市场代码名称
    @SerializedName("package")
    public String packagename;
    @SerializedName("up")
    public String up;//上轨阈值
    @SerializedName("platform")
    public String platform;//android平台
    @SerializedName("rate")
    public String rate;//预警阈值，添加用户自己设置
    @SerializedName("status")
    public String status;//状态使用 活动（1） 失效（0）
    @SerializedName("timestamp")
    public String timestamp;//时间戳
    @SerializedName("code")
    public String code;//代码
    @SerializedName("excode")
    public String excode;//市场代码
    @SerializedName("device_token")
    public String device_token;//android设备号
    @SerializedName("id")
    public String id;
    @SerializedName("down")
    public String down;//下轨阈值

}
