/*
 * Single callback that passes a title string to whoever implements it.
 */
package com.zenmeno.finance.m2006.listener;

public interface MommNameListener {

    void onClickMommName(String title);

}
