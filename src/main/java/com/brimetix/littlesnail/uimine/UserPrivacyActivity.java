/*
 * Shows the privacy policy page from BASE_URL in a WebView, reusing the agreement layout and its
 * WebView id, with JavaScript and DOM storage on and link clicks kept in the same WebView; it
 * closes when an EventBus event with code 10007 arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.UrlConstants;
import com.brimetix.littlesnail.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPrivacyActivity extends BaseTitleActivity implements View.OnClickListener {


    private WebView webView;
    private WebSettings webSettings;

    @Override
    public void initView() {
        // Same layout as the agreement screen; only the title and loaded page differ.
        setContentView(R.layout.activity_user_agreement);
        setTitleText(getString(R.string.user_privacy));
    }

    @Override
    public void initData() {
        webView = findViewById(R.id.user_agreement_webview);
    }

    @Override
    public void initListener() {
        // Settings are applied before the client is set and the page loaded so the first load uses
        // them.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load still goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Apart from keeping navigation in place, the client ignores page start, finish and error
        // callbacks.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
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
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
        // The page is fetched from the server under BASE_URL, not from a bundled asset.
        webView.loadUrl(UrlConstants.BASE_URL + "/policy_xiaozhi.html");
    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        // Code 10007 finishes this screen; any other event is ignored.
        if (event.getCode() == 10007) {
            finish();
        }
    }

    /**
     * Returning true opts this activity into EventBus delivery for the subscriber above.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
