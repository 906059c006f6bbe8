/*
 * Serializable holder for a chosen region's id and name; only the name has a getter.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.io.Serializable;

/**
 * 申请钥匙选中的城市（区域）
 */
public class CityInfo implements Serializable {

    /**
     * Has a setter but no getter in this class.
     */
    private int region_id;
    private String region_name;

    public CityInfo() {
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }
}
