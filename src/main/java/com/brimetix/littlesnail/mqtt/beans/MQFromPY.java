/*
 * The call message body parsed from MqttData.m; every field is a String and is kept exactly as it
 * arrived, with no checks, and is null when the key was missing.
 */
package com.brimetix.littlesnail.mqtt.beans;

/**
 * 门口机呼叫消息的内容（MqttData.m）
 */
public class MQFromPY {

    /**
     * 以秒开头的时间戳，前 10 位为秒
     */
    private String timestamp;
    private String sip;
    private String url;
    private String guid;
    private String mySip;
    private String comm;
    private String name;

    /**
     * An empty constructor is needed for the JSON library to build this object.
     */
    public MQFromPY() {
    }

    /**
     * Only the first ten characters are the seconds; any characters after them are extra precision
     * and must be cut off before the value is read as seconds.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSip() {
        return sip;
    }

    public void setSip(String sip) {
        this.sip = sip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMySip() {
        return mySip;
    }

    public void setMySip(String mySip) {
        this.mySip = mySip;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
