/*
 * Immutable pair of title and address, set once in the constructor and only read afterwards
 * through its two getters.
 */
package com.zenmeno.finance.share.model;

/** What an uploaded screenshot is shared as: its title and the address the upload answered with. */
public class ShareInfo {
    private final String title;
    private final String url;

    public ShareInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
