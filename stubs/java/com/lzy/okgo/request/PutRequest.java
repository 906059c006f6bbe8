// Stand-in for OkGo (not served): a PUT request with a form body.
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder, RequestBody body) {
        return builder.put(body);
    }
}
