// Stand-in for the Bluetooth lock (a device, not rebuilt): its log comes from the server stand-in's data.
package com.fenlanor.bluetoothlock;

import com.fenlanor.bluetoothlock.callback.BleMCallBack;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;

import java.util.HashMap;

/**
 * Stand-in for the Bluetooth lock itself (this build has no Bluetooth stack and no lock SDK): the lock with a MAC
 * hands over the log entries it has not handed over before. The lock's memory is kept by the server stand-in
 * (GET /lockdevice/MAC), which is where a run puts entries into it.
 */
class BleLock {

    void readLog(String mac, final BleMCallBack.onGetLockLogCallBack callBack) {
        OkHttpUtil.getInstance().requestNotJncryptor(OkHttpUtil.GET, UrlConstants.BASE_URL + "/lockdevice/" + mac,
                new HashMap<String, String>(), new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object tag, int code, String log) {
                        callBack.onSuccess(log);
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        callBack.onFail(msg);
                    }
                });
    }
}
