/*
 * Hosts a web page in a WebView and lets that page call into the app through a JsBridge object
 * registered as "AppInterface". Each bridge method is called by the WebView off the main thread
 * and posts its work to a main-thread Handler. It answers by loading "javascript:<callback>(code[,
 * 'value'])", where code 0 means success and 1 means failure. Photo requests keep the page's
 * request in jsBean and start the picker (request 101) or the camera (request 102);
 * onActivityResult then hands the chosen file to uploadFile, which compresses and uploads it
 * before answering. Payment requests keep the raw request in pendingPayJson and the callback in
 * callbackName, and startPay fetches server-signed parameters; WeChat results come back through
 * onEventMainThread and Alipay results through payHandler.
 */
package com.brimetix.littlesnail.uiservice;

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
import com.fenlanor.core.utils.ZghlUtil;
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
import java.util.ArrayList;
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

public class H5WebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    private WebSettings webSettings;
    private ImageView backImage;
    private TextView titleView;
    /**
     * Request from the most recent uploadImage call, replaced by each new one. Every photo result,
     * whether from the dialog, onActivityResult or uploadFile, is reported to its callback.
     */
    private WebViewJSBean jsBean;
    /**
     * Replaced in initData by the intent's "url" extra. shouldOverrideUrlLoading compares every
     * navigation's host against it, so it must keep the address of the first page.
     */
    private String url = "http://m.dev.example/trial/dist/#/";
    /**
     * Created in initData. startPay registers the server-supplied app id on it before sending a
     * payment request, and openMP sends mini program launches through it.
     */
    IWXAPI wxApi;
    /**
     * Page callback of the payment in progress. It is set by every startPay call and read later by
     * payHandler, onEventMainThread and the request-failure paths.
     */
    private String callbackName;
    /**
     * Raw JSON of the last toPay request, kept so the retry button in showPayFailDialog can replay
     * the same order and pay method.
     */
    private String pendingPayJson;
    private ImageView finishImage;

    @Override
    public void initView() {
        setContentView(R.layout.activity_web_shoppingmall);
    }

    @Override
    public void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, null, true);
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        backImage = (ImageView) findViewById(R.id.img_back);
        finishImage = (ImageView)findViewById(R.id.img_finish);
        finishImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.text_title);
        backImage.setOnClickListener(this);
        url = getIntent().getStringExtra("url");
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initListener() {
        // initListener uses the view found in initData, so initData must run first.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(14);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new JsBridge(), "AppInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title is shown only if it is non-empty and not part of the current address, so
                // a title that merely echoes the page's address leaves the bar unchanged.
                if (!TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The opened page's own site stays here, with the bridge; other sites go to the browser.
                if (!URLUtil.isNetworkUrl(url) || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(H5WebViewActivity.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView the app has handled the navigation, so each
                // branch must load or hand off the URL itself. Addresses that are not http(s) also
                // fall into the first branch and load in place.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // Loads the page only after the bridge and both clients are set, so the first page already
        // sees AppInterface and its links are filtered.
        webView.loadUrl(url);
    }

    /**
     * Destination for the camera's full-size photo. It is created in uploadImage when the camera
     * item is picked, read when request 102 returns, and carried across recreation through the
     * saved instance state.
     */
    private File photoFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is the album picker. A null result is reported as failure (1), while a
        // result with an empty path list reports nothing.
        if (requestCode == 101) {
            if (data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                // Only the first path is used; the picker was started with count(1).
                if (paths != null && paths.size() > 0) {
                    LoadingUtil.show(this);
                    uploadFile(paths.get(0));
                }
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }
        } else if (requestCode == 102) {
            if (photoFile.exists()) {
                LoadingUtil.show(this);
                uploadFile(photoFile.getPath());
            } else {
                webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
            }

        }
    }

    // The camera app may outlive this screen (low memory): its file and the page's callback come back with it.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File implements Serializable, so the path goes into the bundle as is. jsBean is saved as
        // JSON text and parsed back into a WebViewJSBean in onRestoreInstanceState.
        outState.putSerializable("photoFile", photoFile);
        outState.putString("jsBean", JSON.toJSONString(jsBean));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
        jsBean = NetDataFormat.parseObject(savedInstanceState.getString("jsBean"), WebViewJSBean.class);
    }

    /**
     * Compresses the image with Tiny and uploads the compressed copy through QiNiuUploader. It
     * answers jsBean's callback with (0,'json') on success, or with (1) and a toast on
     * compression, token or upload failure. The loading indicator shown by onActivityResult is
     * dismissed on each of these outcomes.
     */
    public void uploadFile(String file) {
        Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
        // RGB_565 stores 2 bytes per pixel without alpha, and quality 50 trades detail for a
        // smaller upload.
        option.config = Bitmap.Config.RGB_565;
        option.quality = 50;
        Tiny.getInstance().source(file).asFile().withOptions(option).compress(new FileCallback() {
            @Override
            public void callback(boolean success, String result, Throwable error) {
                if (success) {
                    QiNiuUploader uploader = QiNiuUploader.getInstance();
                    // The uploader takes a list; here it holds just the compressed file's path.
                    uploader.upload(Arrays.asList(result), new QiNiuUploader.UploadCallback2() {

                        @Override
                        public void uploadSuccess(String json) {
                            //json 成功之后返回的信息
                            LoadingUtil.dismiss();
                            // The uploader's reply is embedded between single quotes as a
                            // JavaScript string argument.
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(0,'" + json + "')");

                        }

                        @Override
                        public void uploadFail(String error_msg) {
                            //error_msg 失败错误信息
                            webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                            LoadingUtil.dismiss();
                            showToast(getResString(R.string.commit_fail));
                        }

                        // Nothing is reported to the page here; its answer comes from
                        // uploadSuccess, uploadFail or getTokenFail.
                        @Override
                        public void getTokenSuccess(List<QiNiuToken> token) {

                        }

                        @Override
                        public void getTokenFail(int code, String error_msg) {
                            //error_msg 失败错误信息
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
     * Stores the page's callback in callbackName, then asks the server for the signed payment
     * parameters of order_uid for "wxpay" or "alipay". Any other payway does nothing, and the page
     * gets no answer. A failed server request shows a toast and answers (1).
     */
    private void startPay(String order_uid, String payway, String callback) {
        callbackName = callback;
        if (TextUtils.equals(payway, "wxpay")) {
            LoadingUtil.show(H5WebViewActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid", order_uid);
            // The fields of the server's WeChatPayBean are copied into a PayReq, and the app id it
            // returns is registered on wxApi before sendReq. No answer is sent from here;
            // onEventMainThread reports the later result to callbackName.
            requestGet(UrlConstants.getUrlShoppimgmallOrderWechat(), params, new HttpCallBack<WeChatPayBean>() {
                @Override
                public void onSuccess(Object tag, int code, WeChatPayBean object) {
                    WeChatPayBean body = (WeChatPayBean) object;
                    LoadingUtil.dismiss();
                    PayReq request = new PayReq();
                    request.appId = body.getAppid();
                    request.nonceStr = body.getNonce_str();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = body.getMch_id();
                    request.prepayId = body.getPrepay_id();
                    request.timeStamp = body.getTimestamp();
                    request.sign = body.getPaySign();
                    wxApi.registerApp(body.getAppid());
                    wxApi.sendReq(request);
                }

                @Override
                public void onFail(Object tag, int code, String message) {
                    LoadingUtil.dismiss();
                    showToast("" + message);
                    webView.loadUrl("javascript:" + callbackName + "(1)");
                }
            });
        } else if (TextUtils.equals(payway, "alipay")) {
            LoadingUtil.show(H5WebViewActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("order_uid", order_uid);
            requestGet(UrlConstants.getUrlShoppimgmallOrderAlipay(), params, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object tag, int code, String object) {
                    LoadingUtil.dismiss();
                    String body = (String) object;
                    // The order string from the server goes to startAlipay, which runs the payment
                    // off the main thread.
                    startAlipay(body);
                }

                @Override
                public void onFail(Object tag, int code, String message) {
                    LoadingUtil.dismiss();
                    showToast("" + message);
                    webView.loadUrl("javascript:" + callbackName + "(1)");
                }
            });
        }
    }

    /**
     * Alipay's payV2 blocks until the user finishes, so it runs on a new thread. The result map is
     * posted to payHandler as message 101, where the main thread can update the page.
     */
    public void startAlipay(String body) {
        final String payInfo = body;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(H5WebViewActivity.this);
                // Every double quote is stripped first, so a JSON-quoted body such as
                // "\"app_id=1&sign=x\"" becomes app_id=1&sign=x.
                Map<String, String> result = alipay.payV2(payInfo.replaceAll("\"", ""), true);
                Message msg = new Message();
                msg.what = 101;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built as the activity is constructed on the main thread, so its messages run there. Only
     * what 101, the Alipay result, is handled; that 101 is unrelated to the picker's request code.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(getResString(R.string.paysucc));
                        webView.loadUrl("javascript:" + callbackName + "(0)");
                    } else {
                        // A payment that did not succeed both offers a retry through
                        // showPayFailDialog and answers the page with (1) straight away.
                        showPayFailDialog();
                        webView.loadUrl("javascript:" + callbackName + "(1)");

                    }
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread. Code 15001 answers callbackName with (0), code 15002 shows the
     * retry dialog and answers (1), and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        switch (bean.getCode()) {
            case 15001:
                webView.loadUrl("javascript:" + callbackName + "(0)");
                break;
            case 15002:
                showPayFailDialog();
                webView.loadUrl("javascript:" + callbackName + "(1)");

                break;

        }
    }

    private void showPayFailDialog() {
        final ActionSheetDialog dialog = new ActionSheetDialog(H5WebViewActivity.this);
        dialog.builder();
        dialog.setTitle(getResString(R.string.repay));
        dialog.setMessage(getResString(R.string.payfail));
        dialog.setNegativeText(getResString(R.string.close));
        dialog.setPositiveText(getResString(R.string.repay2));
        dialog.show();
        dialog.setConfirmListener(new ActionSheetDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Retry replays pendingPayJson, the last toPay request, so it pays the same order
                // with the same method and callback. Malformed data is only logged.
                WebViewJSBean tempBean = NetDataFormat.parseObject(pendingPayJson, WebViewJSBean.class);
                try {
                    JSONObject obj = new JSONObject(tempBean.getData().toString());
                    String order_uid = obj.getString("order_uid");
                    String payway = obj.getString("payway");
                    startPay(order_uid, payway, tempBean.getCallback());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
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
        // Walks back through the WebView's history except from about:blank, and closes the screen
        // when there is no history. The back icon uses this path, while the close icon finishes at
        // once.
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
        // pauseTimers halts JavaScript timers for every WebView in the process, so onResume must
        // call resumeTimers to undo it.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Exposed to the page as window.AppInterface. Each method receives one JSON string, usually
     * parsed as a WebViewJSBean that carries a callback name and a data object.
     */
    private class JsBridge {
        /**
         * Bound to the looper of the thread that builds the bridge in initListener. The WebView
         * calls bridge methods on its own background thread, so every method posts here before
         * touching views or starting activities.
         */
        private Handler handler = new Handler();

        /**
         * 获取登录token
         */
        @JavascriptInterface
        public void getAppToken(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    // The stored login token, or an empty string when none is saved, is passed as
                    // the second argument with code 0.
                    String token = (String) LSSpUtil.get("login_token", "");
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + token + "')");
                }
            });
        }

        /**
         * 获取房间信息
         */
        @JavascriptInterface
        public void getRoomInfo(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    // The saved default room is passed as its stored JSON text, the same value
                    // getUserAddress parses into a RoomBean.
                    String roomInfo = (String) LSSpUtil.get("def_room", "");
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + roomInfo + "')");
                }
            });
        }

        /**
         * 打电话
         */
        @JavascriptInterface
        public void makePhoneCall(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(json);
                    // Dials only when data.phoneNumber is present and non-empty; the page is not
                    // answered either way.
                    if (obj != null && obj.getJSONObject("data") != null && !TextUtils.isEmpty(obj.getJSONObject("data").getString("phoneNumber"))) {
                        String phone = obj.getJSONObject("data").getString("phoneNumber");
                        ZghlUtil.dial(phone);
                    }
                }
            });
        }


        /**
         * token过期
         */
        @JavascriptInterface
        public void tokenOutOfDate(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Broadcasts a login-expired event with the localized message through
                    // EventBus; the page gets no answer.
                    EventBus.getDefault().post(new EventBusBean<String>(getResources().getString(R.string.login_expired), ZgUIEventConstants.EVENT_OUT_DATE, ""));
                }
            });
        }


        /**
         * 获取手机号
         */
        @JavascriptInterface
        public void getUserPhone(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    String phone = (String) LSSpUtil.get("user_phone", "");
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + phone + "')");

                }
            });
        }

        /**
         * 获取住址
         */
        @JavascriptInterface
        public void getUserAddress(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    RoomBean defaultRoom = NetDataFormat.parseObject(((String) LSSpUtil.get("def_room", "")), RoomBean.class);
                    String address = "";
                    // An address is built only when the project, building and room names are all
                    // non-empty, joined without separators: "Park", "B2" and "301" give
                    // "ParkB2301". Otherwise an empty string is sent, still with code 0.
                    if (defaultRoom != null && !TextUtils.isEmpty(defaultRoom.project_name) && !TextUtils.isEmpty(defaultRoom.building_name) && !TextUtils.isEmpty(defaultRoom.room_name)) {
                        address = defaultRoom.project_name + defaultRoom.building_name + defaultRoom.room_name;
                    }
                    webView.loadUrl("javascript:" + bean.getCallback() + "(0,'" + address + "')");

                }
            });
        }


        /**
         * 选择照片
         */
        @JavascriptInterface
        public void uploadImage(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Showing the dialog does not block, so jsBean is set below before any item
                    // click or cancel can run on this thread and read it. Cancelling answers (1);
                    // item 0 opens the album and item 1 the camera.
                    new AlertDialog.Builder(H5WebViewActivity.this)
                            .setTitle(getResString(R.string.photosource))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.loadUrl("javascript:" + jsBean.getCallback() + "(1)");
                                }
                            })
                            .setItems(new String[]{getResString(R.string.photoalbum), getResString(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // Single-selection picker without a camera tile; its
                                        // result returns to onActivityResult as request 101.
                                        MultiImageSelector.create().showCamera(false).count(1).multi()
                                                .start(H5WebViewActivity.this, 101);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The photo goes in a "zghl" folder on external storage
                                        // and is named by the current time in milliseconds, so
                                        // each shot gets a new file. mkdirs creates the folder if
                                        // it is missing.
                                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/" + System.currentTimeMillis() + ".jpg");
                                        photoFile.getParentFile().mkdirs();
                                        Uri imageUri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imageUri = FileProvider.getUriForFile(H5WebViewActivity.this, "com.fenlanor.tianhuilin.fileprovider", photoFile);
                                        } else {
                                            imageUri = Uri.fromFile(photoFile);
                                        }
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(intent, 102);
                                    }
                                }
                            })
                            .show();
                    jsBean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                }
            });
        }


        /**
         * 修改当前界面的标题
         */
        @JavascriptInterface
        public void setNavigationBarTitle(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    try {
                        // data must be an object with a "title" field. If that field is missing,
                        // the JSONException is only logged, the title stays and the page gets no
                        // answer.
                        JSONObject obj = new JSONObject(bean.getData().toString());
                        String title = obj.getString("title");
                        if (!TextUtils.isEmpty(title)) {
                            titleView.setText(title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        /**
         * 支付
         */
        @JavascriptInterface
        public void toPay(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Saved before parsing so the retry dialog can replay exactly this request.
                    pendingPayJson = json;
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    try {
                        // data must hold order_uid and payway. If either is missing, the exception
                        // is logged and neither a payment nor an answer follows.
                        JSONObject obj = new JSONObject(bean.getData().toString());
                        String order_uid = obj.getString("order_uid");
                        String payway = obj.getString("payway");
                        startPay(order_uid, payway, bean.getCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 重定向
         */
        @JavascriptInterface
        public void redirect(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                    try {
                        JSONObject obj = new JSONObject(bean.getData().toString());
                        String key = obj.getString("key");
                        // Only the "orderInfo" key is handled: it opens OrderDetailActivity for
                        // the order's uid and answers (0). Other keys get no answer.
                        if (TextUtils.equals(key, "orderInfo")) {
                            String order_uid = obj.getString("order_uid");
                            Intent intent = new Intent(H5WebViewActivity.this, OrderDetailActivity.class);
                            intent.putExtra("uid", order_uid);
                            startActivity(intent);
                            webView.loadUrl("javascript:" + bean.getCallback() + "(0)");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 打开小程序
         */
        @JavascriptInterface
        public void openMP(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked with a fresh API object rather than wxApi. Without WeChat only a
                    // toast is shown, and the page is not answered.
                    if (isWeChatInstalled(H5WebViewActivity.this, "")) {
                        WebViewJSBean bean = NetDataFormat.parseObject(json, WebViewJSBean.class);
                        try {
                            JSONObject obj = new JSONObject(bean.getData().toString());
                            LogUtil.d("Mineweb", obj.toString() + " ");
                            String appid = obj.getString("appid");
                            // appid is sent as the mini program's userName and type as its
                            // miniprogramType, both unchanged from the page's data.
                            int type = obj.getInt("type");
                            WXLaunchMiniProgram.Req reqData = new WXLaunchMiniProgram.Req();
                            reqData.userName = appid;
                            reqData.miniprogramType = type;
                            wxApi.sendReq(reqData);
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

    /**
     * Builds its own IWXAPI, registers the given app id on it and asks the SDK whether the WeChat
     * app is installed. It is static, so it needs only a Context.
     */
    public static boolean isWeChatInstalled(Context context, String wechatAppId) {
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wechatAppId);
        return api.isWXAppInstalled();
    }

}
