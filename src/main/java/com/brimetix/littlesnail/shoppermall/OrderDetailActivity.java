/*
 * Shows one order fetched from the server by the uid extra. initView sets the layout and title,
 * initData binds the five labels, and initListener sends the request, so the labels are bound
 * before the reply fills them. statusText is shared with PayOrderActivity, which fills the same
 * labels from its extras.
 */
package com.brimetix.littlesnail.shoppermall;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.shoppermall.beans.OrderDetailBean;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.UtilsTemp;

import java.util.HashMap;
import java.util.Map;

/**
 * One order from /order/detail. Extra: uid (order uid).
 */
public class OrderDetailActivity extends BaseTitleActivity {
    private TextView descText;
    private TextView moneyText;
    private TextView tradeNoText;
    private TextView createdText;
    private TextView statusText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_order_detail);
        setTitleText(getResString(R.string.order_detail_title));
    }

    @Override
    public void initData() {
        descText = (TextView) findViewById(R.id.text_order_desc);
        moneyText = (TextView) findViewById(R.id.text_order_money);
        tradeNoText = (TextView) findViewById(R.id.text_order_trade_no);
        createdText = (TextView) findViewById(R.id.text_order_created);
        statusText = (TextView) findViewById(R.id.text_order_status);
    }

    @Override
    public void initListener() {
        LoadingUtil.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", getIntent().getStringExtra("uid"));
        requestGet(UrlConstants.getUrlShoppimgmallOrderdetail(), params, new HttpCallBack<OrderDetailBean>() {
            @Override
            public void onSuccess(Object tag, int code, OrderDetailBean order) {
                LoadingUtil.dismiss();
                // A null body only hides the loading indicator; the labels keep their layout text.
                if (order == null) {
                    return;
                }
                descText.setText(order.getOrder_desc());
                // Money is shown as received, with a ¥ prefix; for example, "12.50" becomes
                // ¥12.50.
                moneyText.setText("¥" + order.getMoney());
                tradeNoText.setText(order.getOut_trade_no());
                // created_at arrives as a string of seconds and is formatted by
                // UtilsTemp.stampToDate.
                createdText.setText(UtilsTemp.stampToDate(order.getCreated_at()));
                statusText.setText(statusText(OrderDetailActivity.this, order.getStatus()));
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingUtil.dismiss();
                showToast(message);
            }
        });
    }

    /**
     * "1" waiting for payment, "2" paid; any other value is shown as it is.
     */
    static String statusText(Context context, String status) {
        // TextUtils.equals treats null as unequal to "1" and "2", so a null status falls past both
        // checks and becomes an empty string.
        if (TextUtils.equals(status, "1")) {
            return context.getString(R.string.order_status_unpaid);
        } else if (TextUtils.equals(status, "2")) {
            return context.getString(R.string.order_status_paid);
        }
        return status == null ? "" : status;
    }
}
