package com.brimetix.littlesnail.main.beans;

import java.util.List;

/**
 * Property phone numbers for the contacts; updated_at changes whenever the list does.
 */
public class LocalPhone {

    private String updated_at;
    private List<LocalPhoneItem> phone;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<LocalPhoneItem> getPhone() {
        return phone;
    }

    public void setPhone(List<LocalPhoneItem> phone) {
        this.phone = phone;
    }
}
