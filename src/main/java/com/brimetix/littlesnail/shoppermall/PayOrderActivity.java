/*
 * Lets the user pay an order whose details come from the launching intent's extras, with no fetch
 * for display. Each pay button first asks the server for payment parameters by order uid. WeChat's
 * parameters become a PayReq sent to the WeChat app, and the outcome returns later as an EventBus
 * event. Alipay's order string is paid on a worker thread and checked back on the main thread.
 * Both success paths end in onPaid, which toasts, posts 15005 and finishes.
 */
package com.brimetix.littlesnail.shoppermall;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.PayResult;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.UtilsTemp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an order and pays it with WeChat or Alipay. Paid (Alipay "9000", or WeChat's 15001
 * through WXEntryActivity) posts 15005 and closes; anything else leaves the order unpaid.
 * Extras: uid (order uid), out_trade_no, money, order_desc, created_at (epoch seconds), status.
 */
public class PayOrderActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView descText;
    private TextView moneyText;
    private TextView tradeNoText;
    private TextView createdText;
    private TextView statusText;
    private String orderUid;
    /**
     * Created in initData with no app id; the id from the server is registered just before each
     * WeChat request.
     */
    private IWXAPI wxApi;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_order);
        setTitleText(getResString(R.string.pay_order_title));
    }

    @Override
    public void initData() {
        descText = (TextView) findViewById(R.id.text_order_desc);
        moneyText = (TextView) findViewById(R.id.text_order_money);
        tradeNoText = (TextView) findViewById(R.id.text_order_trade_no);
        createdText = (TextView) findViewById(R.id.text_order_created);
        statusText = (TextView) findViewById(R.id.text_order_status);

        // Only the uid is kept for the payment requests; the other extras are only displayed.
        orderUid = getIntent().getStringExtra("uid");
        descText.setText(getIntent().getStringExtra("order_desc"));
        moneyText.setText("¥" + getIntent().getStringExtra("money"));
        tradeNoText.setText(getIntent().getStringExtra("out_trade_no"));
        createdText.setText(UtilsTemp.stampToDate(getIntent().getStringExtra("created_at")));
        statusText.setText(OrderDetailActivity.statusText(this, getIntent().getStringExtra("status")));
        wxApi = WXAPIFactory.createWXAPI(this, null);
    }

    @Override
    public void initListener() {
        findViewById(R.id.text_pay_wechat).setOnClickListener(this);
        findViewById(R.id.text_pay_alipay).setOnClickListener(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_pay_wechat:
                // Checked before any server call, so no payment parameters are requested when
                // WeChat is absent.
                if (wxApi.isWXAppInstalled()) {
                    payByWechat();
                } else {
                    showToast(getResString(R.string.service_wx_not_installed));
                }
                break;
            case R.id.text_pay_alipay:
                payByAlipay();
                break;
        }
    }

    private void payByWechat() {
        LoadingUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", orderUid);
        requestGet(UrlConstants.getUrlShoppimgmallOrderWechat(), params, new HttpCallBack<WeChatPayBean>() {
            @Override
            public void onSuccess(Object tag, int code, WeChatPayBean bean) {
                LoadingUtil.dismiss();
                PayReq req = new PayReq();
                req.appId = bean.getAppid();
                req.partnerId = bean.getMch_id();
                req.prepayId = bean.getPrepay_id();
                req.nonceStr = bean.getNonce_str();
                req.timeStamp = bean.getTimestamp();
                req.packageValue = "Sign=WXPay";
                req.sign = bean.getPaySign();
                // Registers the app with the appid from this reply right before sending, since
                // wxApi was created without one.
                wxApi.registerApp(bean.getAppid());
                // sendReq only hands off to WeChat; the outcome arrives later as 15001 or 15002 in
                // onEventMainThread.
                wxApi.sendReq(req);
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                showToast(message);
            }
        });
    }

    private void payByAlipay() {
        LoadingUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", orderUid);
        requestGet(UrlConstants.getUrlShoppimgmallOrderAlipay(), params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, final String orderInfo) {
                LoadingUtil.dismiss();
                // payV2 blocks until Alipay answers, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Strips every double quote from the order string before paying; for
                        // example, a quoted "a=1&b=2" becomes a=1&b=2.
                        final Map<String, String> result = new PayTask(PayOrderActivity.this).payV2(orderInfo.replaceAll("\"", ""), true);
                        // Toasts, posting to EventBus and finish must run back on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only resultStatus "9000" counts as paid; any other code shows
                                // the failure toast.
                                if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                                    onPaid();
                                } else {
                                    showToast(getResString(R.string.payfail));
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                showToast(message);
            }
        });
    }

    private void onPaid() {
        showToast(getResString(R.string.paysucc));
        // Code 15005 tells other subscribers that the order was paid, before this page closes.
        EventBus.getDefault().post(new EventBusBean<>(0, 15005, ""));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        // 15001 and 15002 are WeChat's outcomes; any other code reaching this page is ignored.
        switch (bean.getCode()) {
            case 15001:
                onPaid();
                break;
            case 15002:
                showToast(getResString(R.string.payfail));
                break;
        }
    }
}
