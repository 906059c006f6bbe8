/*
 * Handles each queued intent on the IntentService worker thread, copying its adDeadLine and adMD5
 * string extras into a key-sorted TreeMap; a null intent is skipped.
 */
package com.brimetix.littlesnail.login;

import android.app.IntentService;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

public class DownloadADIntentService extends IntentService {
    public DownloadADIntentService() {
        // The name passed here names the worker thread.
        super("DownloadADIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            String adDeadLine = intent.getStringExtra("adDeadLine");
            String adMD5 = intent.getStringExtra("adMD5");
            Map<String,String> map = new TreeMap<>();
            map.put("adDeadLine",adDeadLine);
            map.put("adMD5",adMD5);
        }
    }
}
