package com.brimetix.littlesnail.main.beans;

/**
 * A door lock of the account (lock list).
 */
public class LockInfo {

    private String lock_name;
    private String room_name;

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }
}
