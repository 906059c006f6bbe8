package com.fenlanor.core.http;

/**
 * The single EventBus event: subscribers switch on code; tag tells who posted it.
 */
public class EventBusBean<T> {

    private Object tag;
    private int code;
    private T data;

    public EventBusBean(Object tag, int code, T data) {
        this.tag = tag;
        this.code = code;
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
