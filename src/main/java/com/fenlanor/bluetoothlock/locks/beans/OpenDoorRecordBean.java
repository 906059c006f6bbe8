/*
 * Holds one page of open-door records as a list of DataBean entries plus the last_page number,
 * each with a getter and setter.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import java.util.List;

/**
 * 开门记录的一页
 */
public class OpenDoorRecordBean {

    /**
     * Null until it is set, so callers should check before iterating.
     */
    private List<DataBean> data;
    private int last_page;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    /**
     * 一条开门记录：created_at 秒；lr_type 1 app蓝牙，2 密码，3 IC卡，4 指纹
     */
    public static class DataBean {
        /**
         * Kept as a string, so the caller converts the seconds value into a date.
         */
        private String created_at;
        private String lr_remark;
        private int lr_type;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getLr_remark() {
            return lr_remark;
        }

        public void setLr_remark(String lr_remark) {
            this.lr_remark = lr_remark;
        }

        public int getLr_type() {
            return lr_type;
        }

        public void setLr_type(int lr_type) {
            this.lr_type = lr_type;
        }
    }
}
