/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named AppInterface. Through the
 * bridge the page can get the stored login token, phone and address, set the header title, pick or
 * shoot a photo to upload, start WeChat or Alipay payment, open an order detail screen or launch a
 * WeChat mini program. Most bridge calls arrive as JSON parsed into WebViewJSBean, whose callback
 * name is later run through loadUrl("javascript:...") with 0 for success or 1 for failure, plus an
 * optional quoted string. Slow work keeps its callback in fields: jsBean and cameraFile for
 * photos, callbackName and payData for payments. That lets onActivityResult, the uploader
 * callbacks, payHandler and onEventMainThread answer the right page function. initData must run
 * before initListener, which configures and loads the WebView found there.
 */
package com.brimetix.littlesnail.uimine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.ActionSheetDialog;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.PayResult;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.shoppermall.OrderDetailActivity;
import com.brimetix.littlesnail.shoppermall.beans.WeChatPayBean;
import com.brimetix.littlesnail.uikeys.beans.WebViewJSBean;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the header's back and close icons; page navigation and the bridge are set
 * up in initListener.
 */
public class MineWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView backImage, closeImage;
    private TextView titleView;
    private WebSettings webSettings;
    IWXAPI wxApi;
    /**
     * Overwritten in initData by the "url" intent extra before anything reads it; its host then
     * decides which links stay inside the WebView.
     */
    private String webUrl = "http://web.example/trial/dist/#/";
    /**
     * Page function to answer once a payment finishes; set in startPay and read by the HTTP
     * failure callbacks, payHandler and onEventMainThread, so only the latest payment's callback
     * is remembered.
     */
    private String callbackName;
    /**
     * Bean of the latest uploadImage call; every photo outcome, from cancelling the source dialog
     * to the upload result, answers its callback.
     */
    private WebViewJSBean jsBean;
    /**
     * Target file for a camera shot; whether it exists after the camera returns decides success.
     */
    private File cameraFile;
    /**
     * Raw JSON of the last toPay call, kept so the repay dialog can start the same payment again.
     */
    private String payData;

    @Override
    public void initView() {
        setContentView(R.layout.activity_web_shoppingmall);
    }

    @Override
    public void initData() {
        // Created with an empty app id; startPay registers the app id returned by the server
        // before sending a pay request.
        wxApi = WXAPIFactory.createWXAPI(this, "");
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        backImage = (ImageView) findViewById(R.id.img_back);
        closeImage = (ImageView) findViewById(R.id.img_finish);
        closeImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.text_title);
        backImage.setOnClickListener(this);
        // Replaces the field's initial value; initListener loads whatever this extra holds.
        webUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initListener() {
        webSettings = webView.getSettings();
        // Needed both by the page and by the javascript: URLs this screen uses to answer bridge
        // calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes the inner class to page scripts as window.AppInterface; only its
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(new JavaScriptinterface(), "AppInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    // A title found inside the current URL is ignored, so a page whose reported
                    // title is just its address leaves the header text as it was.
                    if (!view.getUrl().contains(title)) {
                        titleView.setText(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The opened page's own site stays here, with the bridge; other sites go to the browser.
                if (!URLUtil.isNetworkUrl(url) || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true after either branch stops the WebView's default handling, so each
                // URL is loaded only once.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        // Needs webView and webUrl from initData, so initData has to run before this method.
        webView.loadUrl(webUrl);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the album picker's request code from uploadImage; only the first returned path is
        // uploaded, and the picker is limited to one image anyway.
        if (requestCode == 101) {
            if (data != null) {
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    // The loading indicator stays up until uploadLocalImage reaches a success or
                    // failure callback, each of which dismisses it.
                    LoadingUtil.show(this);
                    uploadLocalImage(paths.get(0));
                }
            } else {
                // No data means the picker was left without a choice, so the page is told 1.
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        } else if (requestCode == 102) {
            if (cameraFile.exists()) {
                LoadingUtil.show(this);
                uploadLocalImage(cameraFile.getPath());

            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        }
    }

    // The camera app may outlive this screen (low memory): its file and the page's callback come back with it.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
        outState.putString("jsBean", JSON.toJSONString(jsBean));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pair saved above so that onActivityResult still finds the file and the
        // callback after the activity was recreated.
        cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        jsBean = NetDataFormat.parseObject(savedInstanceState.getString("jsBean"), WebViewJSBean.class);
    }

    /**
     * Compresses the image at path, uploads the result and answers the jsBean callback with
     * (0,'url') on success. If compression, the token fetch or the upload fails, it shows a toast
     * and answers (1). Callers show the loading indicator first, and every outcome dismisses it.
     */
    public void uploadLocalImage(String path) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, and quality 50 shrinks the
        // JPEG further before upload.
        options.config = Bitmap.Config.RGB_565;
        options.quality = 50;
        Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileCallback() {

            @Override
            public void callback(boolean success, String result, Throwable error) {
                if (!success) {
                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                    LoadingUtil.dismiss();
                    showToast(getResString(R.string.photofail));
                    return;
                }
                // result is the compressed file's path, wrapped in a one-item list because the
                // uploader takes a list.
                QiNiuUploader.getInstance().upload(Arrays.asList(result), new QiNiuUploader.UploadCallback2() {

                    @Override
                    public void getTokenFail(int requesttype, String statusMsg) {
                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                        LoadingUtil.dismiss();
                        showToast(getResString(R.string.commit_fail));
                    }

                    @Override
                    public void uploadFail(String statusMsg) {
                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                        LoadingUtil.dismiss();
                        showToast(getResString(R.string.commit_fail));

                    }

                    @Override
                    public void uploadSuccess(String url) {
                        LoadingUtil.dismiss();
                        // The URL goes inside single quotes as the second argument, giving for
                        // example callback(0,'<uploaded url>').
                        webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + url + "')");
                    }

                    @Override
                    public void getTokenSuccess(List<QiNiuToken> qiNiuTokens) {
                    }
                });

            }
        });
    }


    /**
     * The WebView calls these methods on a background thread. Each posts its work to handler,
     * which is created on the main thread when initListener builds this object, because WebView
     * and view calls must run on the main thread.
     */
    private class JavaScriptinterface {
        private Handler handler = new Handler();

        @JavascriptInterface
        public void getAppToken(final String apptoken) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(apptoken, WebViewJSBean.class);
                    // Reads the stored login token, defaulting to an empty string, and sends it
                    // with status 0, so the page gets 0 even when no token is stored.
                    String token = (String) LSSpUtil.get("login_token", "");
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + token + "')");
                }
            });

        }

        @JavascriptInterface
        public void tokenOutOfDate(final String tokenoutofdate) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only broadcasts a login-expired event over EventBus with the localized
                    // message; the argument is not read and no page callback is made.
                    EventBus.getDefault().post(new EventBusBean<>(getResources().getString(R.string.login_expired), ZgUIEventConstants.EVENT_OUT_DATE, ""));
                }
            });
        }

        @JavascriptInterface
        public void getUserPhone(final String userPhone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(userPhone, WebViewJSBean.class);
                    // Same pattern as getAppToken with the stored phone; the empty default is
                    // still sent with status 0.
                    String phone = (String) LSSpUtil.get("user_phone", "");
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + phone + "')");
                }
            });

        }

        @JavascriptInterface
        public void getUserAddress(final String userAddress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(userAddress, WebViewJSBean.class);
                    // Preferences hold the default room as RoomBean JSON under "def_room".
                    RoomBean roombean = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""), RoomBean.class);
                    String address = "";
                    // The three names are joined with no separator, so "Garden", "B2" and "1201"
                    // give "GardenB21201". If any name is empty or nothing is stored, an empty
                    // string is sent, still with status 0.
                    if (roombean != null && !TextUtils.isEmpty(roombean.project_name) && !TextUtils.isEmpty(roombean.building_name) && (!TextUtils.isEmpty(roombean.room_name))) {
                        address = roombean.project_name + roombean.building_name + roombean.room_name;
                    }
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + address + "')");
                }
            });

        }

        @JavascriptInterface
        public void uploadImage(final String image) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog offers the album (which 0) and the camera (which 1); cancelling
                    // it answers the callback with 1.
                    new AlertDialog.Builder(MineWebActivity.this).setTitle(getResString(R.string.photosource)).setOnCancelListener(
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                }
                            }).setItems(new String[]{getResString(R.string.photoalbum), getResString(R.string.thecamera)},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // Single-image picker without its own camera tile; its
                                        // result returns to onActivityResult with code 101.
                                        MultiImageSelector.create()
                                                .showCamera(false)
                                                .count(1)

                                                .multi()
                                                .start(MineWebActivity.this, 101);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // A timestamp name gives each shot its own file under the
                                        // zghl folder of external storage, and mkdirs creates that
                                        // folder when it is missing.
                                        cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/"
                                                + System.currentTimeMillis() + ".jpg");
                                        cameraFile.getParentFile().mkdirs();
                                        Uri mImageUri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            mImageUri = FileProvider.getUriForFile(MineWebActivity.this, "com.fenlanor.tianhuilin.fileprovider", cameraFile);
                                        } else {
                                            mImageUri = Uri.fromFile(cameraFile);
                                        }
                                        // Grants the camera app access to the URI passed in
                                        // EXTRA_OUTPUT, where it saves the photo; onActivityResult
                                        // then checks that file.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                mImageUri);
                                        startActivityForResult(intent, 102);
                                    }
                                }
                            }).show();
                    // show() doesn't block, so this runs and sets jsBean before any dialog
                    // listener can fire, since those run later on the main thread.
                    jsBean = NetDataFormat.parseObject(image, WebViewJSBean.class);
                }
            });


        }

        @JavascriptInterface
        public void setNavigationBarTitle(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(title, WebViewJSBean.class);
                    try {
                        // data is itself JSON text; a missing "title" key throws JSONException,
                        // which is only logged and leaves the title unchanged.
                        JSONObject object = new JSONObject(bean.getData().toString());
                        String newtitle = object.getString("title");
                        if (!TextUtils.isEmpty(newtitle)) {
                            titleView.setText(newtitle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toPay(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored before parsing so the repay dialog can rerun this exact request.
                    payData = data;
                    WebViewJSBean bean = NetDataFormat.parseObject(data, WebViewJSBean.class);
                    try {
                        JSONObject object = new JSONObject(bean.getData().toString());
                        String orderuid = object.getString("order_uid");
                        String payWay = object.getString("payway");
                        // payway picks the channel in startPay; any value other than "wxpay" or
                        // "alipay" does nothing, and the page gets no callback.
                        startPay(orderuid, payWay, bean.getCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void redirect(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(data, WebViewJSBean.class);
                    try {
                        JSONObject object = new JSONObject(bean.getData().toString());
                        String key = object.getString("key");
                        // Only the "orderInfo" key is handled: it opens the order detail screen
                        // for order_uid and answers 0, while other keys get no answer.
                        if (TextUtils.equals(key, "orderInfo")) {
                            String orderuid = object.getString("order_uid");
                            Intent intent = new Intent(MineWebActivity.this, OrderDetailActivity.class);
                            intent.putExtra("uid", orderuid);
                            startActivity(intent);
                            webView.loadUrl("javascript:" + bean.getCallback() + "(0)");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public void openMP(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Without WeChat installed, only a toast is shown and the page receives no
                    // callback.
                    boolean flag = isWeChatInstalled(MineWebActivity.this, "");
                    if (flag) {
                        WebViewJSBean bean = NetDataFormat.parseObject(data, WebViewJSBean.class);
                        try {
                            JSONObject object = new JSONObject(bean.getData().toString());
                            LogUtil.d("Mineweb", object.toString() + " ");
                            String appid = object.getString("appid");
                            int type = object.getInt("type");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            // The page's "appid" value fills userName, the field the request uses
                            // to name the mini program, and "type" fills miniprogramType.
                            req.userName = appid;
                            req.miniprogramType = type;
                            wxApi.sendReq(req);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast(getResString(R.string.installeChat));
                    }
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        // The back icon walks page history through onBackPressed; the close icon leaves at once.
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_finish:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history while there is any, except on about:blank, where the
        // screen closes instead.
        if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            finish();
        }
    }


    /**
     * Asks the server for payment parameters for the order and starts the chosen SDK. Both
     * channels show the loading indicator during the GET and dismiss it on either outcome. On an
     * HTTP failure they toast the message and call the page with 1.
     */
    private void startPay(String orderuid, String payWay, String callbackname) {
        // Kept in a field because the answer comes later, from payHandler or onEventMainThread,
        // not from this call.
        callbackName = callbackname;
        if (TextUtils.equals(payWay, "wxpay")) {
            LoadingUtil.show(this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid", orderuid);
            requestGet(UrlConstants.getUrlShoppimgmallOrderWechat(), params, new HttpCallBack<WeChatPayBean>() {
                @Override
                public void onSuccess(Object requestTag, int requestType, WeChatPayBean response) {
                    LoadingUtil.dismiss();
                    PayReq request = new PayReq();
                    request.appId = response.getAppid();
                    request.nonceStr = response.getNonce_str();
                    // Fixed package value; every other field comes straight from the server
                    // response.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = response.getMch_id();
                    request.prepayId = response.getPrepay_id();
                    request.timeStamp = response.getTimestamp();
                    request.sign = response.getPaySign();
                    // Registers the app id the server returned, since wxApi was created with an
                    // empty one, then hands the request to WeChat; no page callback is made here.
                    wxApi.registerApp(response.getAppid());
                    wxApi.sendReq(request);

                }

                @Override
                public void onFail(Object requestTag, int requestType, String statusMsg) {
                    LoadingUtil.dismiss();
                    // Concatenating "" turns a null message into the text "null" instead of
                    // passing null to the toast.
                    showToast(statusMsg + "");
                    webView.loadUrl("javascript:" + callbackName + "(1)");

                }
            });

        } else if (TextUtils.equals(payWay, "alipay")) {
            LoadingUtil.show(this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid", orderuid);
            requestGet(UrlConstants.getUrlShoppimgmallOrderAlipay(), params, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object requestTag, int requestType, String response) {
                    LoadingUtil.dismiss();
                    // The whole response string is used as the Alipay order string.
                    startAlipayPay(response);
                }

                @Override
                public void onFail(Object requestTag, int requestType, String statusMsg) {
                    LoadingUtil.dismiss();
                    showToast(statusMsg + "");
                    webView.loadUrl("javascript:" + callbackName + "(1)");

                }
            });

        }
    }

    /**
     * 启动支付宝支付功能
     */
    public void startAlipayPay(final String data1) {
        // payV2 waits until the user finishes in the Alipay UI, so it runs on a new thread; the
        // result map comes back through payHandler with what 101.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MineWebActivity.this);
                // Every double quote is removed first, so a quoted response such as "a=1&b=2"
                // becomes a=1&b=2.
                Map<String, String> result = alipay.payV2(data1.replaceAll("\"", ""), true);
                android.os.Message msg = new android.os.Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // 15001 answers the stored payment callback with 0, and 15002 shows the repay dialog and
        // answers 1; other codes are ignored.
        switch (event.getCode()) {
            case 15001:
                webView.loadUrl("javascript:" + callbackName + "(0)");
                break;
            case 15002:
                showRepayDialog();
                webView.loadUrl("javascript:" + callbackName + "(1)");
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers and layout for every WebView in the process, not
        // just this one; onResume undoes both calls.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    // Receives the Alipay result posted from the pay thread
    private Handler payHandler = new Handler() {
        // payHandler is created on the main thread along with the activity, so this runs there and
        // may touch the WebView and show dialogs.
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 101:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultstatus = payResult.getResultStatus();
                    // Only status "9000" counts as paid, with a toast and callback 0; any other
                    // status, a missing one included, shows the repay dialog and sends 1.
                    if (TextUtils.equals(resultstatus, "9000")) {
                        showToast(getResString(R.string.paysucc));
                        webView.loadUrl("javascript:" + callbackName + "(0)");
                    } else {
                        showRepayDialog();
                        webView.loadUrl("javascript:" + callbackName + "(1)");
                    }
                    break;
            }

        }
    };

    /**
     * Offers to retry the last payment: confirming re-reads payData and calls startPay again with
     * the same order, payway and callback, while closing just dismisses. The caller has already
     * told the page 1.
     */
    private void showRepayDialog() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.builder();
        actionSheetDialog.setTitle(getResString(R.string.repay));
        actionSheetDialog.setMessage(getResString(R.string.payfail));
        actionSheetDialog.setNegativeText(getResString(R.string.close));
        actionSheetDialog.setPositiveText(getResString(R.string.repay2));
        actionSheetDialog.show();
        // Setting the listener after show() still works, because a tap can only be handled later
        // on the main thread.
        actionSheetDialog.setConfirmListener(new ActionSheetDialog.ConfirmListener() {
            @Override
            public void confirm() {
                WebViewJSBean bean = NetDataFormat.parseObject(payData, WebViewJSBean.class);
                try {
                    JSONObject object = new JSONObject(bean.getData().toString());
                    String orderuid = object.getString("order_uid");
                    String payWay = object.getString("payway");
                    startPay(orderuid, payWay, bean.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds its own API instance, registers appId (an empty string when called from openMP) and
     * reports whether WeChat is installed; wxApi is left untouched.
     */
    public static boolean isWeChatInstalled(Context context, String appId) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
        return api.isWXAppInstalled();
    }
}
