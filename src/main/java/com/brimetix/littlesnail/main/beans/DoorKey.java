package com.brimetix.littlesnail.main.beans;

/**
 * A door the account holds a key for (key list and key open).
 */
public class DoorKey {

    private String gate_guid;
    private String gate_name;

    public String getGate_guid() {
        return gate_guid;
    }

    public void setGate_guid(String gate_guid) {
        this.gate_guid = gate_guid;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

}
