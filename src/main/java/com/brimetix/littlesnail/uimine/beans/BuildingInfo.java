/*
 * Serializable building entry: the building-list request fills it, its name is shown in the list,
 * and it is stored in SelectedInfo.
 */
package com.brimetix.littlesnail.uimine.beans;

import java.io.Serializable;

/**
 * 项目下的楼栋
 */
public class BuildingInfo implements Serializable {

    /**
     * Sent as building_id when applying.
     */
    private String uid;
    private String building_name;

    public BuildingInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }
}
