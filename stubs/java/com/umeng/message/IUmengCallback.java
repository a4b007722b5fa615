/*
 * Stand-in for Umeng push (com.umeng.umsdk:push), whose AAR does not load under Robolectric:
 * the result of PushAgent.enable / disable.
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
