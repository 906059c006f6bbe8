package com.brimetix.littlesnail.uiservice.beans;

/**
 * /oauthroom/checkOauth result: whether the phone is already authorised for the default room.
 */
public class AuthCheckBean {
    // "N" = not authorised yet
    private String is_oauth;

    public String getIs_oauth() {
        return is_oauth;
    }

    public void setIs_oauth(String is_oauth) {
        this.is_oauth = is_oauth;
    }
}
