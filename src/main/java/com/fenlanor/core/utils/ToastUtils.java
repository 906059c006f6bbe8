/*
 * Shows a short toast through the CoreApp instance from any thread. On the main thread it shows at
 * once; otherwise it posts the same call to a main-looper handler.
 */
package com.fenlanor.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlanor.core.CoreApp;

/**
 * Toast without a Context (uses the core Context); safe to call from any thread.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        // Empty text, or no CoreApp instance yet, means nothing is shown.
        if (TextUtils.isEmpty(msg) || CoreApp.getInstance() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CoreApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CoreApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
