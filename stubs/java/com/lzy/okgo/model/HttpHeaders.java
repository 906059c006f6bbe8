// Stand-in for OkGo (not served): request headers, kept in insertion order.
package com.lzy.okgo.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }
}
