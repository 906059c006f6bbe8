// Stand-in for OkGo (not served): the common part of a request (url, headers, tag, params) and its asynchronous execution.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R headers(HttpHeaders httpHeaders) {
        if (httpHeaders != null) {
            headers.putAll(httpHeaders.getHeaders());
        }
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds every entry; a null or empty map adds nothing. */
    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        return (R) this;
    }

    /** Builds the okhttp request; callback (may be null) receives upload progress where there is a body. */
    public abstract okhttp3.Request buildRequest(AbsCallback<T> callback);

    protected okhttp3.Request.Builder newBuilder(String fullUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(fullUrl);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    /**
     * Sends the request. A 2xx response reaches onSuccess with the converted body; any other status,
     * a failed conversion or a failure to connect reaches onError with an exception. A request that
     * fails before any response is sent again up to OkGo's retry count. A cancelled request reports nothing.
     */
    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request request;
        try {
            request = buildRequest(callback);
        } catch (final Exception e) {
            deliverError(callback, -1, e);
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retried < okGo.getRetryCount()) {
                    retried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, -1, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final int code = response.code();
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, code, new IOException("请求失败，HTTP 状态码 " + code));
                        return;
                    }
                    final T body = callback.convertResponse(response);
                    if (call.isCanceled()) {
                        return;
                    }
                    okGo.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(Response.success(body, code));
                        }
                    });
                } catch (Throwable t) {
                    if (!call.isCanceled()) {
                        deliverError(callback, code, t);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final AbsCallback<T> callback, final int code, final Throwable e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(Response.<T>error(code, e));
            }
        });
    }
}
