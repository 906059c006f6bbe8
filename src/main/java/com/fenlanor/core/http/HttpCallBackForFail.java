package com.fenlanor.core.http;

/**
 * ret is HttpCode.NO_NETWORK when no request was sent, otherwise the request's method
 * (OkHttpUtil.GET to DELETE).
 */
public abstract class HttpCallBackForFail {
    /**
     * 返回常量
     */
    public abstract void onFail(Object tag, int code, String msg, int ret);
}
