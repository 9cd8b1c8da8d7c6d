// Stand-in for the library com.chilkatsoft, written from the project's callers.
package com.chilkatsoft;

/** The status and body text of an answer. */
public class CkHttpResponse {

    private final int statusCode;
    private final String body;

    CkHttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int get_StatusCode() {
        return statusCode;
    }

    public String bodyStr() {
        return body;
    }
}
