/*
 * Pairs a month's value with its display label; the constructor sets both and neither has a
 * setter.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 积分页可选的月份：month 为 yyyyMM，monthName 为显示的 yyyy年MM月
 */
public class PointMonth {

    private String month;
    private String monthName;

    public PointMonth(String month, String monthName) {
        this.month = month;
        this.monthName = monthName;
    }

    public String getMonth() {
        return month;
    }

    public String getMonthName() {
        return monthName;
    }
}
