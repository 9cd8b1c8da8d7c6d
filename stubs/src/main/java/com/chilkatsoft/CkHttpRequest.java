// Stand-in for the library com.chilkatsoft, written from the project's callers.
package com.chilkatsoft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Form parameters and headers of one request. */
public class CkHttpRequest {

    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    public void AddParam(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
    }
}
