/*
 * Plain bean for the server's reply envelope. Its no-argument constructor and setters let it be
 * filled field by field. code and msg carry the status, and data stays a raw Object for the caller
 * to convert.
 */
package com.fenlanor.core.http;

/**
 * The server's answer envelope {code, msg, data, content}.
 */
public class OkHttpResult {

    private int code;
    private String msg;
    private Object data;
    private String content;

    public OkHttpResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
