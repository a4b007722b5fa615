package com.zenmeno.finance.common.util;

/**
 * Made by the screens that open web pages; the opening itself is Navigator.openWebPage.
 */
public class WebPageLauncher {
}
