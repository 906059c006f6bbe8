/*
 * The body of a reply sent back to the door unit. It carries two strings; the no-argument
 * constructor and setters let the JSON library build it, and the two-argument constructor is for
 * sending.
 */
package com.brimetix.littlesnail.mqtt.beans;

/**
 * 回给门口机的内容（MqttData.m）：type 为回复类型（"a" 收到），timestamp 为呼叫的时间戳
 */
public class MQBackPY {

    private String type;
    private String timestamp;

    public MQBackPY() {
    }

    public MQBackPY(String type, String timestamp) {
        this.type = type;
        // The timestamp echoes the one received in MQFromPY.
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
