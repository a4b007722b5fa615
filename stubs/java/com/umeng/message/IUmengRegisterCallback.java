/*
 * Stand-in for Umeng push (com.umeng.umsdk:push), whose AAR does not load under Robolectric:
 * the result of PushAgent.register, with the device's registration id.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
