/*
 * Mutable holder for one key-application record as listed. It holds a status code with its display
 * text, an audit remark, a creation time, and the project, building and room as names. It also
 * holds the applicant's name, the identity as display text, and the remark. All fields are
 * strings, with one getter and one setter each, and the class is not Serializable.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 一条钥匙申请记录
 */
public class RecordItemInfo {

    /**
     * The raw status, with record_status_txt beside it as the text meant for display.
     */
    private String record_status;
    private String record_status_txt;
    private String audit_remark;
    private String created_at;
    /**
     * Project, building and room are plain strings here. The beans used when applying carry uid
     * objects instead.
     */
    private String project;
    private String building;
    private String room;
    private String user_realname;
    /**
     * Identity appears here only as text. The application request sends it as the code "1", "2" or
     * "3".
     */
    private String record_identity_txt;
    /**
     * Named like the "record_remark" field that ApplyKeyAddMsgActivity sends when the remark is
     * not empty.
     */
    private String record_remark;

    public RecordItemInfo() {
    }

    public String getRecord_status() {
        return record_status;
    }

    public void setRecord_status(String record_status) {
        this.record_status = record_status;
    }

    public String getRecord_status_txt() {
        return record_status_txt;
    }

    public void setRecord_status_txt(String record_status_txt) {
        this.record_status_txt = record_status_txt;
    }

    public String getAudit_remark() {
        return audit_remark;
    }

    public void setAudit_remark(String audit_remark) {
        this.audit_remark = audit_remark;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getUser_realname() {
        return user_realname;
    }

    public void setUser_realname(String user_realname) {
        this.user_realname = user_realname;
    }

    public String getRecord_identity_txt() {
        return record_identity_txt;
    }

    public void setRecord_identity_txt(String record_identity_txt) {
        this.record_identity_txt = record_identity_txt;
    }

    public String getRecord_remark() {
        return record_remark;
    }

    public void setRecord_remark(String record_remark) {
        this.record_remark = record_remark;
    }
}
