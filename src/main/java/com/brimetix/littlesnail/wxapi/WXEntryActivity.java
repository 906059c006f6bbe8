/*
 * Passes intents sent back by WeChat to the SDK, both in onCreate and in onNewIntent when the
 * activity is reused, and the SDK dispatches them to onReq or onResp. An intent the SDK doesn't
 * handle, any request, and any response all end the activity. Only pay responses post an event;
 * other response types are dropped.
 */
package com.brimetix.littlesnail.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlanor.core.http.EventBusBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's entry into the app. It shows nothing: a payment result is handed back on EventBus
 * (15001 paid, 15002 not paid, with the error code as data), then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with a null app id and used here only to handle incoming intents.
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest delivery.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Both outcomes carry errCode as data, so a listener can inspect the exact code.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new EventBusBean<>(0, 15001, resp.errCode));
            } else {
                EventBus.getDefault().post(new EventBusBean<>(0, 15002, resp.errCode));
            }
        }
        finish();
    }
}
