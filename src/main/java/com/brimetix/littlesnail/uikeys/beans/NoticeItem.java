/*
 * One notice list entry as the server sends it, with fields mapped by name.
 */
package com.brimetix.littlesnail.uikeys.beans;

/**
 * 公告列表条目
 */
public class NoticeItem {
    private String uid;
    private String notice_title;
    private String notice_body;
    private String notice_source;
    private String project_name;
    //创建时间（秒）
    private long created_at;
    //0 未读 1 已读
    private int status;

    public NoticeItem() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getNotice_body() {
        return notice_body;
    }

    public void setNotice_body(String notice_body) {
        this.notice_body = notice_body;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public void setNotice_source(String notice_source) {
        this.notice_source = notice_source;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public long getCreated_at() {
        return created_at;
    }

    /**
     * Seconds, so multiply by 1000 for java.util.Date; for example, 60 becomes 60000 ms.
     */
    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only 0 and 1 are described; the setter accepts any int.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
