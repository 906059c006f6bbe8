/*
 * Holds one month's points summary: an int total, the month's added and deducted amounts as
 * strings, and a nested page of detail items. The items are two levels down, at
 * getData().getData(). Either level is null until something sets it.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.util.List;

/**
 * 某个月的积分：总积分、当月获取和消耗，以及分页的积分明细
 */
public class PointsInfo {

    /**
     * An int, so it is 0 when never set.
     */
    private int total;
    private String month_add_up_point;
    private String month_cut_down_point;
    /**
     * Nests PointsPage, whose own data field holds the detail items.
     */
    private PointsPage data;

    public PointsInfo() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMonth_add_up_point() {
        return month_add_up_point;
    }

    public void setMonth_add_up_point(String month_add_up_point) {
        this.month_add_up_point = month_add_up_point;
    }

    public String getMonth_cut_down_point() {
        return month_cut_down_point;
    }

    public void setMonth_cut_down_point(String month_cut_down_point) {
        this.month_cut_down_point = month_cut_down_point;
    }

    public PointsPage getData() {
        return data;
    }

    public void setData(PointsPage data) {
        this.data = data;
    }

    /**
     * 一页积分明细
     */
    public static class PointsPage {

        /**
         * The items of one page, or null when unset.
         */
        private List<PointsInfoItem> data;

        public PointsPage() {
        }

        public List<PointsInfoItem> getData() {
            return data;
        }

        public void setData(List<PointsInfoItem> data) {
            this.data = data;
        }
    }
}
