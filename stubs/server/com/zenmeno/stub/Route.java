package com.zenmeno.stub;

/** One group of the stand-in server's answers (see StubServer); the server asks each group in turn. */
public interface Route {
    /** Answers the request when it belongs to this group, or returns null when it does not. */
    StubResponse handle(StubRequest request) throws Exception;
}
