package com.brimetix.littlesnail.uiservice.beans;

/**
 * /usergate/password/<room uid> result: the visitor pass code.
 */
public class TempKey {
    private String pwd_value;
    // epoch seconds
    private long pwd_expired;
    // how many times it may be used
    private String pwd_limit;

    public String getPwd_value() {
        return pwd_value;
    }

    public void setPwd_value(String pwd_value) {
        this.pwd_value = pwd_value;
    }

    public long getPwd_expired() {
        return pwd_expired;
    }

    public void setPwd_expired(long pwd_expired) {
        this.pwd_expired = pwd_expired;
    }

    public String getPwd_limit() {
        return pwd_limit;
    }

    public void setPwd_limit(String pwd_limit) {
        this.pwd_limit = pwd_limit;
    }
}
