/*
 * A plain bean pairing one gate's display name with its guid; CCTVData keeps a list of these, and
 * neither setter checks its value.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * One door camera of a group.
 */
public class CCTVDevice {

    private String gate_name;
    private String gate_guid;

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getGate_guid() {
        return gate_guid;
    }

    public void setGate_guid(String gate_guid) {
        this.gate_guid = gate_guid;
    }
}
