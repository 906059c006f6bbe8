package com.brimetix.littlesnail.main.beans;

/**
 * Details of the login that pushed this one out (the 1006 data).
 */
public class LogoutMsg {

    // seconds
    private long client_last_login;
    private String client_mobile;

    public long getClient_last_login() {
        return client_last_login;
    }

    public void setClient_last_login(long client_last_login) {
        this.client_last_login = client_last_login;
    }

    public String getClient_mobile() {
        return client_mobile;
    }

    public void setClient_mobile(String client_mobile) {
        this.client_mobile = client_mobile;
    }
}
