/*
 * Holds a name-search result as a list of project entries. Each entry carries an id, a name, a
 * path name, a key-application flag and a manager phone, all kept as strings and filled through
 * setters. Nothing here checks or converts the values.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 按名称搜索项目的结果
 */
public class SearchAreaInfo {

    /**
     * Null until setData is called. The getter returns the stored list itself, so changes made
     * through the returned list show up here.
     */
    private List<DataSearchItem> data;

    public SearchAreaInfo() {
    }

    public List<DataSearchItem> getData() {
        return data;
    }

    public void setData(List<DataSearchItem> data) {
        this.data = data;
    }

    /**
     * 一个项目；open_key_apply 为 "0" 表示未开放申请钥匙
     */
    public static class DataSearchItem {

        private String uid;
        private String project_name;
        private String project_name_path;
        /**
         * Kept as a string, so a check for "0" must use string equality, not a numeric compare.
         */
        private String open_key_apply;
        private String project_manager_phone;

        public DataSearchItem() {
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

        public String getProject_name_path() {
            return project_name_path;
        }

        public void setProject_name_path(String project_name_path) {
            this.project_name_path = project_name_path;
        }

        public String getOpen_key_apply() {
            return open_key_apply;
        }

        public void setOpen_key_apply(String open_key_apply) {
            this.open_key_apply = open_key_apply;
        }

        public String getProject_manager_phone() {
            return project_manager_phone;
        }

        public void setProject_manager_phone(String project_manager_phone) {
            this.project_manager_phone = project_manager_phone;
        }
    }
}
