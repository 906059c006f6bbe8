package com.fenlanor.core.http;

/**
 * ret is one of the HttpCode constants.
 */
public abstract class HttpCallBackForFail {
    /**
     * 返回常量
     */
    public abstract void onFail(Object tag, int method, String methodName, int ret);
}
