/*
 * Blocking HTTP helpers over one OkHttpClient per instance. get and post build a request, and call
 * runs it on the calling thread and returns the whole response body as a string. Because execute
 * blocks, these must be called off Android's main thread.
 */
package com.elneren.shixipc.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls to the pay server.
 */
public class PayHttpUtils {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The pay server's address; a run points it elsewhere with -Dpay.server=URL.
     */
    public static String PAY_SERVER = System.getProperty("pay.server", "https://api.example");
    private final OkHttpClient client = new OkHttpClient();

    public String get(String url) throws IOException {
        return call(new Request.Builder().url(url));
    }

    /**
     * Posts the JSON, with the header headerName: headerValue when a name is given.
     */
    public String post(String url, String json, String headerName, String headerValue) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        if (headerName != null && !headerName.isEmpty()) {
            builder.header(headerName, headerValue);
        }
        return call(builder);
    }

    private String call(Request.Builder builder) throws IOException {
        // An HTTP error status still returns its body; only a network failure throws.
        // try-with-resources closes the response after the body has been read.
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.body().string();
        }
    }
}
