package com.fenlanor.core.http;

/**
 * tag identifies the request; code is the server's answer code or, on a failure here, the HTTP
 * status or a negative HttpCode.
 */
public abstract class HttpCallBack<T> {

    public abstract void onFail(Object tag, int code, String msg);

    public abstract void onSuccess(Object tag, int code, T data);
}
