package com.zenmeno.stub;

import java.nio.charset.StandardCharsets;

/** What the stand-in server sends back for one request. */
public class StubResponse {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public StubResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static StubResponse json(String json) {
        return new StubResponse(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse text(String contentType, String text) {
        return new StubResponse(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse bytes(String contentType, byte[] body) {
        return new StubResponse(200, contentType, body);
    }

    public static StubResponse notFound() {
        return new StubResponse(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
