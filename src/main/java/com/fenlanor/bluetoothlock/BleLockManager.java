/*
 * Keeps one shared manager that holds a BleLock created lazily by init, and forwards log reads for
 * a lock's MAC address to it. getLockLog reports a missing init through the callback instead of
 * throwing.
 */
package com.fenlanor.bluetoothlock;

import android.content.Context;

import com.fenlanor.bluetoothlock.callback.BleMCallBack;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;

/**
 * 蓝牙锁管理：连上锁，读取锁里的开门日志
 */
public class BleLockManager {

    private static BleLockManager instance;
    private BleLock lock;

    public static synchronized BleLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleLockManager();
        }
        return instance;
    }

    /**
     * 准备蓝牙连接，读日志之前调用
     */
    public void init() {
        // Repeated calls keep the first BleLock.
        if (lock == null) {
            lock = new BleLock();
        }
    }

    /**
     * 读取锁（按 MAC 找）里尚未读过的开门日志，成功时为 LockLogBean 的 JSON 数组
     */
    public void getLockLog(Context context, BluetoothLockBean lockBean, BleMCallBack.onGetLockLogCallBack callBack) {
        if (lock == null) {
            callBack.onFail("蓝牙未初始化");
            return;
        }
        lock.readLog(lockBean.getLock_mac(), callBack);
    }
}
