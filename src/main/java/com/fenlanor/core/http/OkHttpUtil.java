/*
 * A singleton wrapper over OkGo that sends GET, POST, PUT and DELETE requests, uploads files, and
 * downloads files. Every request and upload carries the static httpHeaders set through setHead or
 * setHeadAPP, so headers must be set before the calls that need them. Text responses go through
 * onSuccessBack, which parses a wrapper object. Code 1006 is sent to EventBus, other non-200 codes
 * go to onFail, and 200 data is parsed into the callback's generic type argument, found by
 * reflection. Failures go through onFialBack, which replaces the message with a generic network
 * error for the exception types that isNetWorkTimeOut picks out.
 */
package com.fenlanor.core.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.fenlanor.core.R;
import com.fenlanor.core.codec.UnicodeUtil;
import com.fenlanor.core.CoreApp;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.EventBus;

/**
 * http请求类
 */
public class OkHttpUtil {

    /**
     * Method codes read by the switch in request. DEPRECATED_GET_OR_POST is not a method: the two
     * legacy entry points pass it as the request tag. HEAD, OPTIONS, TRACE and PATCH are accepted
     * by request but send nothing.
     */
    public final static int DEPRECATED_GET_OR_POST = -1;
    public final static int GET = 0;
    public final static int POST = 1;
    public final static int PUT = 2;
    public final static int DELETE = 3;
    public static final int HEAD = 4;
    public static final int OPTIONS = 5;
    public static final int TRACE = 6;
    public static final int PATCH = 7;

    /**
     * headKey and headValue hold only the last pair passed to setHead or setHeadAPP. httpHeaders
     * builds up across calls and is shared by every caller of the singleton.
     */
    public static String headKey;
    public static String headValue;
    public static HttpHeaders httpHeaders = new HttpHeaders();

    /**
     * Adds or replaces one header; headers already set under other keys stay in place.
     */
    public void setHead(String key, String value) {
        httpHeaders.put(key, value);
        headKey = key;
        headValue = value;
    }

    /**
     * Also sets Lang-Type to "en" when the stored sp_language is "en", and otherwise to the device
     * locale's language code, such as "zh". The locale is read at call time, so a later locale
     * change has no effect until this runs again.
     */
    public void setHeadAPP(String key, String value) {
        httpHeaders.put(key, value);
        if (TextUtils.equals((String) LSSpUtil.get("sp_language", ""), "en")) {
            httpHeaders.put("Lang-Type", "en");
        } else {
            httpHeaders.put("Lang-Type", Locale.getDefault().getLanguage());
        }
        headKey = key;
        headValue = value;

    }
    /**
     * 实例化
     */
    private static OkHttpUtil okHttpUtil;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static OkHttpUtil getInstance() {
        if (okHttpUtil == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpUtil == null) {
                    okHttpUtil = new OkHttpUtil();
                }
            }
        }
        return okHttpUtil;
    }

    private OkHttpUtil() {

    }

    /**
     * Both legacy entry points use the same DEPRECATED_GET_OR_POST tag, so their requests cannot
     * be told apart by tag.
     */
    public <T> void requestJncryptor(final int method, boolean encrypt, String url, Map<String, String> params, final HttpCallBack<T> callBack) {
        request(DEPRECATED_GET_OR_POST, method, encrypt, url, params, callBack, null);
    }

    /**
     * Never packs the params into one field; the map is sent as given.
     */
    public <T> void requestNotJncryptor(final int method, String url, Map<String, String> params, final HttpCallBack<T> callBack) {
        request(DEPRECATED_GET_OR_POST, method, false, url, params, callBack, null);
    }


    public <T> void request(Object tag, int method, boolean encrypt, String url, Map<String, String> params, final HttpCallBack<T> callBack) {
        request(tag, method, encrypt, url, params, callBack, null);
    }

    /**
     * The network check comes first. When offline, no request is sent, the main callback gets code
     * -1 with the net_error_check string, and the fail callback gets HttpCode.NO_NETWORK as its
     * last argument in place of a method code.
     */
    public <T> void request(Object tag, int method, boolean encrypt, String url, Map<String, String> params, final HttpCallBack<T> callBack, HttpCallBackForFail httpCallBackForFail) {
        boolean networkAvailable = AppUtils.networkAvailable();
        if (!networkAvailable) {
            onFialBack(callBack, tag, -1, CoreApp.getInstance().getString(R.string.net_error_check), null);
            if (httpCallBackForFail != null) {
                httpCallBackForFail.onFail(tag, -1, CoreApp.getInstance().getString(R.string.net_error_check), HttpCode.NO_NETWORK);
            }
            return;
        }
        //解决数据因为空格和回车导致的问题
        Map<String, String> data = new HashMap<>();
        // With encrypt, the whole map is turned into one string by UnicodeUtil.mapToUnicode and
        // sent as the single "content" param, with newlines, spaces, tabs and carriage returns
        // stripped from that string. A null or empty map leaves data as an empty map, so no params
        // are sent.
        if (encrypt) {
            if (params != null&&params.size()>0) {
                String json = UnicodeUtil.mapToUnicode(params);
                json = json.replaceAll("\n", "");
                json = json.replaceAll(" ", "");
                json = json.replaceAll("\t", "");
                json = json.replaceAll("\r", "");
                data.put("content", json);
            }

        } else {
            // Without encrypt, the caller's map is passed through by reference, null included.
            data = params;
        }

        // Only GET, POST, PUT and DELETE send anything; any other code returns with no callback at
        // all.
        switch (method) {
            case GET:
                get_withfail(tag, url, data, callBack, httpCallBackForFail);
                break;
            case POST:
                post_withfail(tag, url, data, callBack, httpCallBackForFail);
                break;
            case PUT:
                put_withfail(tag, url, data, callBack, httpCallBackForFail);
                break;
            case DELETE:
                delete_withfail(tag, url, data, callBack, httpCallBackForFail);
                break;
            case HEAD:
                break;
            case OPTIONS:
                break;
            case TRACE:
                break;
            case PATCH:
                break;
            default:
                break;
        }
    }

    /**
     * The four *_withfail methods share one pattern. A success body goes to onSuccessBack only, so
     * the fail callback never hears about non-200 codes inside the body. An HTTP or transport
     * error reaches both callbacks, and the fail callback also gets this method's constant, here
     * GET.
     */
    public <T> void get_withfail(Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        OkGo.<String>get(url).headers(httpHeaders).tag(tag).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // The HTTP status code is passed on as the error code, and the message comes from
                // the exception OkGo attached to the response.
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                if (httpCallBackForFail != null) {
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), GET);
                }
            }
        });
    }

    /**
     * Same flow as get_withfail; the fail callback receives POST as its method constant.
     */
    public <T> void post_withfail(Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        OkGo.<String>post(url).headers(httpHeaders).tag(tag).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                if (httpCallBackForFail != null) {
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), POST);
                }
            }
        });
    }

    /**
     * Same flow as get_withfail; the fail callback receives DELETE as its method constant.
     */
    public <T> void delete_withfail(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        OkGo.<String>delete(url).headers(httpHeaders).tag(tag).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                if (httpCallBackForFail != null) {
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), DELETE);
                }
            }
        });
    }

    /**
     * Same flow as get_withfail; the fail callback receives PUT as its method constant.
     */
    public <T> void put_withfail(Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        OkGo.<String>put(url).headers(httpHeaders).tag(tag).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                if (httpCallBackForFail != null) {
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), PUT);
                }
            }
        });
    }
    /**
     * Sends the params plus the file under the part name "file". The file is deleted after the
     * response, on success and on error alike, so callers must not pass a file they mean to keep.
     * Upload progress is only logged, and no fail-only callback is involved.
     */
    public <T> void upLoadFile(Object tag, String url, Map params, final File file, final HttpCallBack httpCallBack) {

        OkGo.<String>post(url).tag(tag).headers(httpHeaders).params(params).params("file", file)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onSuccessBack(httpCallBack, tag, response.body());
                        file.delete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                        file.delete();
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        LogUtil.e("uploadProgress", progress.fraction + "");
                    }
                });
    }

    /**
     * Single file under a caller-chosen part name, with no other params; the file is deleted once
     * the response arrives.
     */
    public <T> void upLoadFile(Object tag, String url, String key, final File file, final HttpCallBack httpCallBack) {
        OkGo.<String>post(url).tag(tag).headers(httpHeaders).params(key, file).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                file.delete();
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                file.delete();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * Sends two file parts under their own keys; both files are deleted whatever the outcome.
     */
    public <T> void upLoadFile(Object tag, String url, String key1, final File file1, String key2, final File file2, final HttpCallBack httpCallBack) {
        OkGo.<String>post(url).tag(tag).headers(httpHeaders).params(key1, file1).params(key2, file2).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                file1.delete();
                file2.delete();

            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                file1.delete();
                file2.delete();

            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * 在这里处理上传多个文件
     */
    public <T> void upLoadFile(Object tag, String url, final Map<String, File> files, Map<String, String> params, final HttpCallBack httpCallBack) {

        // A null params map or files map is skipped. Each files entry becomes a file part named by
        // its key.
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(tag).headers(httpHeaders);
        if(params!=null){
            postRequest.params(params);
        }
        if(files!=null){
            for (String key : files.keySet()) {
                postRequest.params(key,files.get(key));
            }
        }

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                // The map is read again here, after the response, so entries added or removed in
                // the meantime change which files get deleted.
                if(files!=null){
                    for (String key : files.keySet()) {
                        files.get(key).delete();
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                if(files!=null){
                    for (String key : files.keySet()) {
                        files.get(key).delete();
                    }
                }

            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * POSTs without the shared httpHeaders and lets FileCallback write the body to path/filename.
     * Progress reports pass the fraction, the total size and a constant 0 as the third argument,
     * so httpCallBack must be non-null.
     */
    public <T> void download(final Object tag, String url, String path, String filename, final HttpFileCallBack httpCallBack) {

        OkGo.<File>post(url).tag(tag)//
                .execute(new FileCallback(path, filename) {

                    @Override
                    public void onSuccess(Response<File> response) {
                        onFileSuccessBack(httpCallBack, tag, response.body());
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // super.onError runs before the failure is reported to the caller.
                        super.onError(response);
                        onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(), response.getException());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        LogUtil.e(tag + "", progress.toString());
                        httpCallBack.inProgress(progress.fraction, progress.totalSize, 0);
                    }
                });
    }

    /**
     * Uses tag.toString() as the OkDownload task id. An existing task with that id is removed
     * first, so a second call with the same tag builds a new task instead of reusing the old one.
     * save() stores the task record before the listener is registered and start() begins the
     * transfer.
     */
    public DownloadTask downloadTask(final Object tag, String url, String path, String filename, final HttpFileCallBack httpCallBack) {
        if (OkDownload.getInstance().hasTask(tag.toString())) {
            OkDownload.getInstance().getTask(tag.toString()).remove(true);
        }
        GetRequest request = OkGo.get(url);
        DownloadTask task = OkDownload.request(tag.toString(), request)
                .folder(path).fileName(filename)
                .save()
                .register(new DownloadListener(tag) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        httpCallBack.inProgress(progress.fraction, progress.totalSize, 0);
                    }

                    @Override
                    public void onError(Progress progress) {
                        // Download errors always report code 0 and the message "onError"; the
                        // library's exception still decides whether the generic network message
                        // replaces it.
                        onFialBack(httpCallBack, tag, 0, "onError", progress.exception);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        onFileSuccessBack(httpCallBack, tag, file);
                    }

                    @Override
                    public void onRemove(Progress progress) {
                    }
                });
        task.start();
        return task;
    }


    /**
     * 请求失败
     * CallBack
     */
    private <T> void onFialBack(final HttpCallBack<T> callBack, Object tag, int error, final String msg, Throwable e) {
        // A null callback means the failure is dropped, with nothing logged.
        if (callBack == null) {
            return;
        }
        LogUtil.d(tag + "", "response:" + msg);
        // Errors that isNetWorkTimeOut classifies as network problems replace the message with the
        // generic network error string. The error code is passed on unchanged.
        if (e != null && isNetWorkTimeOut(e)) {
            callBack.onFail(tag, error, CoreApp.getInstance().getString(R.string.net_error_check));
        } else {
            callBack.onFail(tag, error, msg);
        }
    }

    /**
     * Only the thrown exception itself is tested, not its causes; instanceof also matches
     * subclasses of each listed type.
     */
    private boolean isNetWorkTimeOut(Throwable e) {
        if (e instanceof IllegalArgumentException) {
            return true;
        }
        if (e instanceof ConnectTimeoutException) {
            return true;
        }
        if (e instanceof SocketTimeoutException) {
            return true;
        }

        if (e instanceof UnsupportedEncodingException) {
            return true;
        }
        if (e instanceof UnknownHostException) {
            // Each failure of this type also posts the plain string "UnknownHostException" on the
            // default EventBus, which reaches any subscriber of String events.
            EventBus.getDefault().post(new String("UnknownHostException"));
            return true;
        }
        if (e instanceof SSLHandshakeException) {
            return true;
        }

        return false;
    }

    /**
     * 请求成功
     */
    private void onFileSuccessBack(final HttpFileCallBack callBack, Object tag, File file) {
        // onSuccess is called with 200 only when the file exists; otherwise the caller hears
        // nothing at all.
        if (file != null && file.exists()) {
            callBack.onSuccess(tag, 200, file);
        }
    }

    /**
     * 请求成功
     */
    private <T> void onSuccessBack(final HttpCallBack<T> callBack, Object tag, String response) {
        // A null callback means the response is dropped, even a 1006 code, since that check comes
        // first.
        if (callBack == null) {
            return;
        }
        // Resolved before the try block, so a callback class that does not extend a parameterized
        // type fails here, outside the handling below.
        Type tType = getTType(callBack.getClass());
        try {
            final OkHttpResult result = NetDataFormat.parseObject(response, OkHttpResult.class);
            // If the wrapper parses to null, neither onSuccess nor onFail is called.
            if (result != null) {
                // Code 1006 bypasses the callback entirely: an EventBusBean carrying the tag, 1006
                // and the data as a JSON string, or null, goes to EventBus instead.
                if (result.getCode() == 1006) {
                    if (result.getData() == null) {
                        EventBus.getDefault().post(new EventBusBean(tag, 1006, null));
                        return;
                    }
                    EventBus.getDefault().post(new EventBusBean(tag, 1006, JSON.toJSON(result.getData()).toString()));
                } else if (result.getCode() != 200) {
                    LogUtil.d(tag + "", "response: " + result.getCode() + "   " + result.getMsg());
                    callBack.onFail(tag, result.getCode(), result.getMsg());
                } else {
                    String data;
                    // A non-empty content field takes priority and goes through a Unicode round
                    // trip. Otherwise the data field is serialized back to JSON so it can be
                    // parsed into tType.
                    if (!TextUtils.isEmpty(result.getContent())) {
                        data = UnicodeUtil.unicodeToString(UnicodeUtil.toUnicode(result.getContent()));
                        LogUtil.e("OkGo", "unicodeToString: " + data);
                    } else {
                        data = NetDataFormat.toJSONString(result.getData());
                    }
                    // For String callbacks the prepared data is not used: the callback gets
                    // data.toString(), or "" when data is null, so the content field never reaches
                    // it.
                    if (tType == String.class) {
                        LogUtil.d(tag + "", "response: " + result.getCode() + "   " + result.getMsg());
                        String text;
                        if (result.getData() != null) {
                            text = result.getData().toString();
                        } else {
                            text = "";
                        }
                        callBack.onSuccess(tag, result.getCode(), (T) text);
                    } else {
                        try {
                            Object parsed = NetDataFormat.parseObject(data, tType);
                            LogUtil.d(tag + "", "response: " + result.getCode() + "   " + result.getMsg());
                            callBack.onSuccess(tag, result.getCode(), (T) parsed);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d(tag + "", "response: " + result.getCode() + "   " + result.getMsg());
                            callBack.onFail(tag, -2, e.getMessage());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Catches wrapper parse failures and exceptions thrown from the String branch's
            // onSuccess or the non-200 onFail, reporting -2 with the exception's message.
            callBack.onFail(tag, -2, e.getMessage());
        }

    }

    //终止指定的tag请求
    public void cancelTag(final Object tag) {
        // Cancels the OkGo requests that were given this tag.
        OkGo.getInstance().cancelTag(tag);
    }

    //获取第一个泛型类型
    private Type getTType(Class<?> subclass) {
        // Returns the first type argument of the callback's direct superclass; for example, an
        // anonymous HttpCallBack<User> subclass yields User. The cast throws if that superclass is
        // not parameterized.
        Type[] type = ((ParameterizedType) subclass.getGenericSuperclass()).getActualTypeArguments();
        if (type != null && type.length > 0) {
            return type[0];
        }
        return null;
    }
}
