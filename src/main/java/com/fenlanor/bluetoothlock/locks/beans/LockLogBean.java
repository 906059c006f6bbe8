/*
 * Holds one lock log entry as three plain fields with getter and setter pairs; nothing is checked
 * or converted here.
 */
package com.fenlanor.bluetoothlock.locks.beans;

/**
 * 锁里的一条开门日志：recordType 4 密码，17 IC卡，20 指纹；operateDate 毫秒
 */
public class LockLogBean {

    private int recordType;
    private String password;
    private long operateDate;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(long operateDate) {
        this.operateDate = operateDate;
    }
}
