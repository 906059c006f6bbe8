/*
 * Shows a web page full screen in a WebView and connects it to native features through a
 * JavaScript bridge named "AppInterface". The page can ask for the stored login token or report an
 * expired login. Native code answers by loading "javascript:callback(...)" URLs, where the first
 * argument is 0 for success and 1 for failure. Picked or captured images are compressed, uploaded
 * through QiNiuUploader, and their URL is returned the same way. Payments run through WeChat or
 * Alipay: startPay saves the callback name, which payHandler or EventBus events later answer.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.ActionSheetDialog;
import com.brimetix.littlesnail.others.PayResult;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;
import com.brimetix.littlesnail.uikeys.beans.WebViewJSBean;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class H5WebNoTitleViewActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void initView() {
        setContentView(R.layout.activity_web_notitle);

    }

    @Override
    public void initData() {
// wxApi is only used by startPay, which registers the server-supplied app id on it before each
// WeChat request.
wxApi= WXAPIFactory.createWXAPI(this, null, true);
webView=findViewById(R.id.user_agreement_webview);
// Field initializers run when the activity is constructed, so this intent value replaces the
// default assigned where url is declared.
url=getIntent().getStringExtra("url");
    }

    @Override
    public void initListener() {

        // These settings must be applied before the loadUrl at the end of this method, so the
        // first page already has JavaScript and DOM storage available.
        webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);//设置为false，屏蔽webview缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach the bridge as window.AppInterface, for example
        // AppInterface.getAppToken(json). Only methods marked @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JsBridge(), "AppInterface");//设置与js交互的第一个参数

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The opened page's own site stays here, with the bridge; other sites go to the browser.
                if (!URLUtil.isNetworkUrl(url) || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(H5WebNoTitleViewActivity.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }
    /**
     * Read when request 102 returns; whether this file exists decides between uploading and
     * answering the callback with 1.
     */
    private File captureFile;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker result is a "select_result" string list, and only its first path is uploaded.
        // A non-null intent with an empty list shows no loading and sends no callback.
        if(requestCode == 101){//相册选择返回
            if(data!=null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        "select_result");
                if (result != null && result.size() > 0) {
                    LoadingUtil.show(this);
                    compressAndUpload(result.get(0));
                }
            }else{
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }

        }else if(requestCode == 102){//拍照返回
            // File existence, not resultCode, decides the outcome, so a cancelled capture that
            // left no file reports 1.
            if(captureFile.exists()) {
                LoadingUtil.show(this);
                compressAndUpload(captureFile.getPath());
            }else{
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }

        }
    }
    /**
     * The caller shows the loading indicator; each branch below dismisses it. The image is
     * recompressed as RGB_565 at quality 50 and sent as a one-element list. Every failure path
     * answers (1) and shows a toast, while success answers (0,'url').
     */
    public void compressAndUpload(String file) {
        Tiny.FileCompressOptions bitmapConfig = new Tiny.FileCompressOptions();
        bitmapConfig.config = Bitmap.Config.RGB_565;
        bitmapConfig.quality = 50;
        Tiny
                .getInstance()
                .source(file)
                .asFile()
                .withOptions(bitmapConfig)
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean success, String outfile, Throwable error) {
                        if (success) {
                            //调用七牛接口上传图片
                            QiNiuUploader.getInstance().upload(Arrays.asList(new String[]{outfile}), new QiNiuUploader.UploadCallback2() {
                                @Override
                                public void getTokenSuccess(List<QiNiuToken> tokens) {

                                }

                                @Override
                                public void getTokenFail(int errCode, String msg) {
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                    LoadingUtil.dismiss();
                                    showToast(getResString(R.string.commit_fail));
                                }

                                @Override
                                public void uploadSuccess(String url) {
                                    LoadingUtil.dismiss();
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + url + "')");
                                }

                                @Override
                                public void uploadFail(String msg) {
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                    LoadingUtil.dismiss();
                                    showToast(getResString(R.string.commit_fail));

                                }
                            });
                        } else {
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                            LoadingUtil.dismiss();
                            showToast(getResString(R.string.photofail));

                        }
                    }
                });
    }
    /**
     * Bridge methods are invoked on a WebView background thread. Each one posts to this handler,
     * which is bound to the thread that built the bridge (the main thread in initListener),
     * because the WebView must be touched on that thread.
     */
    private class JsBridge {

        private android.os.Handler handler= new android.os.Handler();

        @JavascriptInterface
        public void getAppToken(final String jsonParam){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean parse = NetDataFormat.parseObject(jsonParam, WebViewJSBean.class);
                    // An empty string is the default when no token is stored; the value is placed
                    // inside single quotes in the JavaScript call.
                    String loginToken = (String) LSSpUtil.get("login_token", "");
                    webView.loadUrl("javascript:" + parse.getCallback() + "(0,'" + loginToken + "')");
                }
            });
        }
        @JavascriptInterface
        public void tokenOutOfDate(final String jsonParam){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only broadcasts the expiry event; this page sends no callback back to the
                    // script.
                    EventBus.getDefault().post(new EventBusBean<>(getResources().getString(R.string.login_expired),ZgUIEventConstants.EVENT_OUT_DATE,""));
                }
            });
        }
    }
    private WebView webView;
    private WebSettings webSettings;
    IWXAPI wxApi;
    private WebViewJSBean jsBean;
    private String jsonParam;
    /**
     * Created at construction on the main thread, so handleMessage can update the WebView and show
     * dialogs. Message 101 carries the Alipay result map posted by startAlipayPay.
     */
    private Handler payHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==101){
                PayResult payResult=new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Any other status, including a missing one, shows the retry dialog and answers
                // the page with 1.
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast(getResString(R.string.paysucc));
                    webView.loadUrl("javascript:" + callbackName + "(0)");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    showPayFailDialog();
                    webView.loadUrl("javascript:" + callbackName + "(1)");
                }
            }
        }
    };

    private String callbackName;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean){
        // Only a payment started from this page has a callback to answer.
        if (TextUtils.isEmpty(callbackName)) return;
        // Code 15001 answers 0, and 15002 shows the retry dialog and answers 1; other codes are
        // ignored. callbackName is never cleared here, so a later matching event answers the same
        // callback again.
        switch (bean.getCode()){
            case 15001:
                webView.loadUrl("javascript:" + callbackName + "(0)");
                break;
            case 15002:
                showPayFailDialog();
                webView.loadUrl("javascript:" + callbackName + "(1)");
                break;

        }
    }
    /**
     * Confirming re-reads jsonParam and expects its data object to hold order_uid and payway.
     * Those values restart the payment with the callback named in that JSON. If either key is
     * missing, the JSONException is printed and no retry starts.
     */
    private void showPayFailDialog(){
        ActionSheetDialog photoDialog = new ActionSheetDialog(this);
        photoDialog.builder();
        photoDialog.setTitle(getResString(R.string.repay));
        photoDialog.setMessage(getResString(R.string.payfail));
        photoDialog.setNegativeText(getResString(R.string.close));
        photoDialog.setPositiveText(getResString(R.string.repay2));
        photoDialog.show();
        photoDialog.setConfirmListener(new ActionSheetDialog.ConfirmListener() {
            @Override
            public void confirm() {
                WebViewJSBean parse = NetDataFormat.parseObject(jsonParam, WebViewJSBean.class);
                try {
                    JSONObject dataObject = new JSONObject(parse.getData().toString());
                    String order_uid = dataObject.getString("order_uid");
                    String payway = dataObject.getString("payway");
                    startPay(order_uid,payway,parse.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * The callback is stored before any request so that asynchronous results can answer it. A
     * payway other than "wxpay" or "alipay" only stores the callback and sends no request.
     */
    private void startPay(String order_uid,String payway,String callback){
        this.callbackName=callback;
        if(TextUtils.equals(payway,"wxpay")){
            LoadingUtil.show(this);
            Map<String, String> param=new HashMap<>();
            param.put("order_uid",order_uid);
            requestGet(UrlConstants.getUrlShoppimgmallOrderWechat(), param, new HttpCallBack<WeChatPayBean>() {
                @Override
                public void onSuccess(Object what, int code, WeChatPayBean bean) {
                    LoadingUtil.dismiss();
                    PayReq req = new PayReq();
                    req.appId = bean.getAppid();
                    req.nonceStr = bean.getNonce_str();
                    // The fixed "Sign=WXPay" package value is the one the WeChat SDK expects for
                    // app payments; the other fields come from the server's prepay response.
                    req.packageValue = "Sign=WXPay";
                    req.partnerId = bean.getMch_id();
                    req.prepayId = bean.getPrepay_id();
                    req.timeStamp = bean.getTimestamp();
                    req.sign = bean.getPaySign();
                    // Registration uses the app id returned with this order, so it takes place
                    // just before the request is sent.
                    wxApi.registerApp(bean.getAppid());
                    wxApi.sendReq(req);
                }

                @Override
                public void onFail(Object what, int code, String msg) {
                    LoadingUtil.dismiss();
                    showToast(""+msg);
                }
            });
            return;
        }
        if(TextUtils.equals(payway,"alipay")){
            LoadingUtil.show(this);
            Map<String, String> param=new HashMap<>();
            param.put("order_uid",order_uid);
            requestGet(UrlConstants.getUrlShoppimgmallOrderAlipay(), param, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object what, int code, String bean) {
                    LoadingUtil.dismiss();
                    startAlipayPay(bean);
                }

                @Override
                public void onFail(Object what, int code, String msg) {
                    LoadingUtil.dismiss();
                    showToast(""+msg);
                }
            });
        }
    }
    /**
     * payV2 blocks until the user finishes, so it runs on a new thread. The result reaches the
     * main thread as message 101 on payHandler.
     */
    public void startAlipayPay(String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(H5WebNoTitleViewActivity.this);
                // All double quotes are stripped, not only the outer pair. For example,
                // "\"a=1&b=2\"" becomes a=1&b=2; the true flag lets the SDK show its own loading
                // view.
                Map<String, String> result = alipay.payV2(orderInfo.replaceAll("\"",""), true);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    @Override
    public void onClick(View view) {
        // img_back goes through onBackPressed, so web history is walked first, while img_finish
        // closes the page at once.
        switch (view.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_finish:
                finish();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // A blank page counts as the end of history, so back from about:blank closes the activity
        // instead of returning to it.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects every WebView in the process, so it must stay paired with
        // resumeTimers in onResume.
        webView.pauseTimers();
    }
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
    /**
     * Used only until initData assigns the intent's "url" extra.
     */
    private String url="http://m.dev.example/trial/dist/#/";
}
