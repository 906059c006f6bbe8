package com.brimetix.littlesnail.login.beans;

import java.util.List;

/**
 * The face-access price options of the default room (stored as JSON under
 * "def_room_face_config").
 */
public class FaceConfig {
    private List<PriceListBean> charge_mode_list;

    public List<PriceListBean> getCharge_mode_list() {
        return charge_mode_list;
    }

    public void setCharge_mode_list(List<PriceListBean> charge_mode_list) {
        this.charge_mode_list = charge_mode_list;
    }
}
