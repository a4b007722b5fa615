/*
 * View that receives the URL it should share.
 */
package com.zenmeno.finance.m1010.contract;

public interface ShareView {

    void setSharedUrl(String url);
}
