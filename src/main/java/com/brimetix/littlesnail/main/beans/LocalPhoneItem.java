package com.brimetix.littlesnail.main.beans;

/**
 * One property phone number to keep in the phone's contacts.
 */
public class LocalPhoneItem {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
