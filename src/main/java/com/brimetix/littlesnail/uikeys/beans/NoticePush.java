/*
 * Data carried with a push: the type tells whether it points to a notice or a door-opening record,
 * plus that item's uid and notice source.
 */
package com.brimetix.littlesnail.uikeys.beans;

/**
 * 推送附带的数据：type 1 公告，2 开门记录
 */
public class NoticePush {
    /**
     * No meaning is given here for values other than 1 and 2.
     */
    private int type;
    private String uid;
    private String notice_source;

    public NoticePush() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public void setNotice_source(String notice_source) {
        this.notice_source = notice_source;
    }
}
