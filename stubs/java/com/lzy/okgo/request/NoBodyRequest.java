// Stand-in for OkGo (not served): a request whose params go in the query string (GET, DELETE).
package com.lzy.okgo.request;

import com.lzy.okgo.callback.AbsCallback;

import java.util.Map;

import okhttp3.HttpUrl;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {

    protected NoBodyRequest(String url) {
        super(url);
    }

    protected String urlWithParams() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public okhttp3.Request buildRequest(AbsCallback<T> callback) {
        return method(newBuilder(urlWithParams())).build();
    }

    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);
}
