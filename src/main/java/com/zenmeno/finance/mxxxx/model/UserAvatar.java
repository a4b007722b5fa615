/*
 * Immutable pair of the upload state text and the image url, both set once by the constructor.
 */
package com.zenmeno.finance.mxxxx.model;

/** Result of an avatar upload (ImageShareTask): state "SUCCESS" with the image's url, or the error text. */
public class UserAvatar {
    private String state;
    private String url;

    public UserAvatar(String state, String url) {
        this.state = state;
        this.url = url;
    }

    public String getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
