// Stand-in for OkGo (not served): a DELETE request.
package com.lzy.okgo.request;

public class DeleteRequest<T> extends NoBodyRequest<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder) {
        return builder.delete();
    }
}
