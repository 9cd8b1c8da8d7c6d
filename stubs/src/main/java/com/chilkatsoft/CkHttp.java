// Stand-in for the library com.chilkatsoft, written from the project's callers.
// HTTP through the JDK's HttpClient.
package com.chilkatsoft;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** An HTTP client with headers sent on every request; the last call's outcome is kept. */
public class CkHttp {

    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean lastMethodSuccess;
    private String lastErrorText = "";

    public void SetRequestHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
    }

    /**
     * POSTs the request's parameters as a form. Any answer, whatever its status, is returned;
     * null when none came (the reason is in lastErrorText).
     */
    public CkHttpResponse PostUrlEncoded(String url, CkHttpRequest request) {
        String form = request.params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        headers.forEach(builder::header);
        request.headers.forEach(builder::setHeader);
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            lastMethodSuccess = true;
            lastErrorText = "";
            return new CkHttpResponse(response.statusCode(), response.body());
        } catch (Exception e) {
            lastMethodSuccess = false;
            lastErrorText = "POST " + url + " failed: " + e;
            return null;
        }
    }

    public boolean get_LastMethodSuccess() {
        return lastMethodSuccess;
    }

    public String lastErrorText() {
        return lastErrorText;
    }
}
