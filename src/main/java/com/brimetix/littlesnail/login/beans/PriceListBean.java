/*
 * Data holder for one price option. Its id, name, description, type and price are all plain
 * strings with getter/setter pairs and no checks.
 */
package com.brimetix.littlesnail.login.beans;

/**
 * One face-access price option.
 */
public class PriceListBean {
    private String mode_uid;
    private String mode_name;
    private String mode_desc;
    // contains "body" (per person) or "room" (per room)
    private String mode_type;
    /**
     * The price is text; nothing here parses it, so callers convert it before doing any
     * arithmetic.
     */
    private String mode_price;

    public String getMode_uid() {
        return mode_uid;
    }

    public void setMode_uid(String mode_uid) {
        this.mode_uid = mode_uid;
    }

    public String getMode_name() {
        return mode_name;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public String getMode_desc() {
        return mode_desc;
    }

    public void setMode_desc(String mode_desc) {
        this.mode_desc = mode_desc;
    }

    public String getMode_type() {
        return mode_type;
    }

    public void setMode_type(String mode_type) {
        this.mode_type = mode_type;
    }

    public String getMode_price() {
        return mode_price;
    }

    public void setMode_price(String mode_price) {
        this.mode_price = mode_price;
    }
}
