package com.fenlanor.core.http;

/**
 * method identifies which request the result belongs to.
 */
public abstract class HttpCallBack<T> {

    public abstract void onFail(Object tag, int method, String methodName);

    public abstract void onSuccess(Object tag, int method, T object);
}
