package com.brimetix.littlesnail.uiservice.beans;

/**
 * One row of /user/record: a door opened by the user.
 */
public class DoorRecordBean {
    private String gate_name;
    // how the door was opened, as the server words it (e.g. "二维码开门")
    private String open_type;
    // epoch seconds
    private String created_at;

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getOpen_type() {
        return open_type;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
