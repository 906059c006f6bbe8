// Stand-in for OkGo (not served): a POST request (form body, multipart with files).
package com.lzy.okgo.request;

import java.io.File;

import okhttp3.RequestBody;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        if (key != null && file != null) {
            files.put(key, file);
        }
        return this;
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder, RequestBody body) {
        return builder.post(body);
    }
}
