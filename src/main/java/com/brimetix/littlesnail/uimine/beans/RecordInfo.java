/*
 * One page of application records, with the total page count kept in last_page.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 申请记录的一页：data 是本页的记录，last_page 是总页数
 */
public class RecordInfo {

    /**
     * An int, so it is 0 when never set.
     */
    private int last_page;
    /**
     * The records of this page, or null when unset.
     */
    private List<RecordItemInfo> data;

    public RecordInfo() {
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public List<RecordItemInfo> getData() {
        return data;
    }

    public void setData(List<RecordItemInfo> data) {
        this.data = data;
    }
}
