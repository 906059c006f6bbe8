/*
 * Payment parameters from the server. PayOrderActivity.payByWechat copies them one by one into a
 * WeChat PayReq before sending it.
 */
package com.brimetix.littlesnail.shoppermall.beans;

/**
 * /pay/wechat result: the fields of a WeChat PayReq.
 */
public class WeChatPayBean {
    /**
     * Also used to register the WeChat API just before the request is sent.
     */
    private String appid;
    /**
     * Goes into PayReq.partnerId.
     */
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    /**
     * Becomes PayReq.sign; the fixed packageValue is set in code, not taken from this bean.
     */
    private String paySign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }
}
