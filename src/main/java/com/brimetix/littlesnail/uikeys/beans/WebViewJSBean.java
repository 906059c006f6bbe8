package com.brimetix.littlesnail.uikeys.beans;

/**
 * What a web page passes to the app's JS bridge: the JS function to answer and its data (a JSON
 * object, whose toString() is its JSON text).
 */
public class WebViewJSBean {
    private String callback;
    private Object data;

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
