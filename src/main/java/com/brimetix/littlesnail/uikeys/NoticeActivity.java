/*
 * Shows one notice's detail page in a WebView and, when the notice arrives marked unread, marks it
 * read. initData builds the detail URL from the notice_uid extra and applies the title extra if
 * present. It then configures the WebView and loads the page. Status 0 triggers postNoticeEvent,
 * which broadcasts a read event locally and sends a set-read request to the server. Every call to
 * finish on this activity reports a fixed result code to the caller.
 */
package com.brimetix.littlesnail.uikeys;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告消息
 */
public class NoticeActivity extends BaseTitleActivity {

    private String detailUrl;
    private WebView webView;
    private WebSettings webSettings;
    //公告详情状态 0 未读 1：已读
    private int status;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_notice_detail);

        setTitleText(getResString(R.string.property_management_office));
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void initData() {
        String uid = getIntent().getStringExtra("notice_uid");
        // The uid is appended as a query parameter; the same uid is later used for the read event
        // and the set-read request.
        detailUrl = UrlConstants.getUrlNoticeDetail() + "?uid=" + uid;
        String title = getIntent().getStringExtra("title");
        // Defaults to 0 (unread) when the extra is absent, so a caller that omits status causes
        // the notice to be marked read.
        status = getIntent().getIntExtra("status", 0);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes the page load from the network every time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        // Returning true after loadUrl keeps links clicked inside the page loading in this same
        // WebView rather than handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }
        });

        webView.loadUrl(detailUrl);

        if (status == 0) {
            postNoticeEvent(uid);
        }
    }

    /**
     * The read event goes out on EventBus before the request is sent and whatever its outcome;
     * both callbacks of the set-read request do nothing.
     */
    private void postNoticeEvent(String uid) {
        EventBus.getDefault().post(new EventBusBean<String>(0, ZgUIEventConstants.EVENT_SET_NOTICE_READED, uid));
        // 标记为已读
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        requestPost(UrlConstants.getUrlNoticeSetRead(), map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String obj) {
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
            }
        });
    }

    @Override
    public void finish() {
        //设置返回值
        setResult(137);
        super.finish();
    }
}
