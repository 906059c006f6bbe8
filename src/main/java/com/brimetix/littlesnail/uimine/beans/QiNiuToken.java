/*
 * Holds a token and a file name. ApplyKeyAddMsgActivity submits the file names, by index, as the
 * photo fields of the application.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 上传凭证：token 和文件名（key）
 */
public class QiNiuToken {

    private String token;
    private String fileName;

    public QiNiuToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
