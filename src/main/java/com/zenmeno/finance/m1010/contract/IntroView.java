/*
 * Home view that can additionally be asked to run its intro check.
 */
package com.zenmeno.finance.m1010.contract;

public interface IntroView extends HomeView {

    public void checkIntro();

}
