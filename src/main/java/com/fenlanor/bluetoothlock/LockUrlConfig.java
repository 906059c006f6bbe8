/*
 * Hands lock code the lock-record address kept in UrlConstants.
 */
package com.fenlanor.bluetoothlock;

import com.fenlanor.core.http.UrlConstants;

/**
 * 蓝牙锁的接口地址
 */
public class LockUrlConfig {

    public static String getLockRecordUrl() {
        return UrlConstants.getUrlLockRecord();
    }
}
