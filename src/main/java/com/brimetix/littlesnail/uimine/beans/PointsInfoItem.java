/*
 * One points detail line. The name, the creation time and the value are all strings, each with a
 * getter and a setter.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 积分明细的一条
 */
public class PointsInfoItem {

    private String point_name;
    private String created_at;
    /**
     * Kept as a string, so any sign or formatting is exactly what was set.
     */
    private String point_value;

    public PointsInfoItem() {
    }

    public String getPoint_name() {
        return point_name;
    }

    public void setPoint_name(String point_name) {
        this.point_name = point_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getPoint_value() {
        return point_value;
    }

    public void setPoint_value(String point_value) {
        this.point_value = point_value;
    }
}
