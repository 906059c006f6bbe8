/*
 * Callback interfaces for lock operations, each reporting success data or an error string.
 */
package com.fenlanor.bluetoothlock.callback;

/**
 * 蓝牙锁操作的回调
 */
public interface BleMCallBack {

    /**
     * 读取锁的开门日志：成功时为日志的 JSON 数组
     */
    interface onGetLockLogCallBack {
        void onSuccess(String lockLog);

        void onFail(String err);
    }
}
