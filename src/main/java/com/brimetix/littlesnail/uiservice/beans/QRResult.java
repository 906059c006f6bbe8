package com.brimetix.littlesnail.uiservice.beans;

/**
 * The content of a door QR code: a time (epoch seconds, 0 for none) and the code.
 */
public class QRResult {
    private long time;
    private String code;

    public QRResult() {
    }

    public QRResult(long time, String code) {
        this.time = time;
        this.code = code;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
