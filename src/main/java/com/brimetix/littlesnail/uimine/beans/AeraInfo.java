/*
 * Serializable holder for a chosen project's uid and display name, read through
 * SelectedInfo.getAera() in the key-application screens.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.io.Serializable;

/**
 * 申请钥匙选中的项目（小区）
 */
public class AeraInfo implements Serializable {

    /**
     * Sent as project_id in the building-list request and in the application request.
     */
    private String uid;
    private String project_name;

    public AeraInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }
}
