/*
 * Carries one lock's uid, name, MAC address and room name between components by writing them to a
 * Parcel and reading them back. Because a Parcel is read sequentially, writeToParcel and the
 * Parcel constructor must handle the four strings in the same order. getLock_mac supplies the
 * address that BleLockManager.getLockLog reads from.
 */
package com.fenlanor.bluetoothlock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙门锁：账号的一把锁（锁列表的一项，开门记录页的 "key"）
 */
public class BluetoothLockBean implements Parcelable {

    private String lock_uid;
    private String lock_name;
    private String lock_mac;
    private String room_name;

    public BluetoothLockBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: uid, name, mac, room. A new field must go at
     * the same position in both.
     */
    protected BluetoothLockBean(Parcel in) {
        lock_uid = in.readString();
        lock_name = in.readString();
        lock_mac = in.readString();
        room_name = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<BluetoothLockBean> CREATOR = new Creator<BluetoothLockBean>() {
        @Override
        public BluetoothLockBean createFromParcel(Parcel in) {
            return new BluetoothLockBean(in);
        }

        @Override
        public BluetoothLockBean[] newArray(int size) {
            return new BluetoothLockBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lock_uid);
        dest.writeString(lock_name);
        dest.writeString(lock_mac);
        dest.writeString(room_name);
    }

    public String getLock_uid() {
        return lock_uid;
    }

    public void setLock_uid(String lock_uid) {
        this.lock_uid = lock_uid;
    }

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public void setLock_mac(String lock_mac) {
        this.lock_mac = lock_mac;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }
}
