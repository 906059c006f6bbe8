/*
 * Both upload paths first ask the server for upload tokens with the saved login token in the
 * header. Each file is then sent together with its token, and the callback hears about the token
 * step and the upload step one after the other. Callers receive getTokenSuccess before any upload
 * starts, and a token failure means no upload is tried.
 */
package com.brimetix.littlesnail.others;

import android.text.TextUtils;

import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传图片：先向服务器取上传凭证（token 和文件名），再带着凭证把文件传到服务器，成功后回调文件的地址。
 * 上传用 OkHttpUtil.upLoadFile，它在上传后会删掉本地文件，所以调用方传压缩后的副本。
 */
public class QiNiuUploader {

    private static final String TAG = "QiNiuUploader";

    /**
     * Created lazily under the class lock; the private constructor leaves getInstance as the only
     * way to get it.
     */
    private static QiNiuUploader instance;

    /**
     * 单个文件上传的回调
     */
    public interface UploadCallback {
        void getTokenSuccess(QiNiuToken token);

        void getTokenFail(int code, String msg);

        void uploadSuccess(String url);

        void uploadFail(String msg);
    }

    /**
     * 多个文件上传的回调；每个文件上传成功都会回调一次 uploadSuccess
     */
    public interface UploadCallback2 {
        void getTokenSuccess(List<QiNiuToken> tokens);

        void getTokenFail(int code, String msg);

        void uploadSuccess(String url);

        void uploadFail(String msg);
    }

    private QiNiuUploader() {
    }

    public static synchronized QiNiuUploader getInstance() {
        if (instance == null) {
            instance = new QiNiuUploader();
        }
        return instance;
    }

    /**
     * 上传一张人脸照片，凭证取自人脸的接口
     */
    public void upload(final String path, final UploadCallback callback) {
        // The header is set on the shared OkHttpUtil instance before each token request, so the
        // login token is read fresh every time.
        setAuthorization();
        OkHttpUtil.getInstance().request(TAG, OkHttpUtil.GET, UrlConstants.getJNcryptor(),
                UrlConstants.getUrlMainQiniuTokenFace(), null, new HttpCallBack<QiNiuToken>() {
                    @Override
                    public void onSuccess(Object tag, int code, QiNiuToken token) {
                        // A missing or empty token counts as a failure, reported with the HTTP
                        // code and an empty message.
                        if (token == null || TextUtils.isEmpty(token.getToken())) {
                            callback.getTokenFail(code, "");
                            return;
                        }
                        // Reported before the upload starts, so the caller sees both the token
                        // callback and a later upload callback.
                        callback.getTokenSuccess(token);
                        uploadFile(path, token, new HttpCallBack<String>() {
                            @Override
                            public void onSuccess(Object tag, int code, String url) {
                                callback.uploadSuccess(url);
                            }

                            @Override
                            public void onFail(Object tag, int code, String msg) {
                                callback.uploadFail(msg);
                            }
                        });
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        callback.getTokenFail(code, msg);
                    }
                });
    }

    /**
     * 上传多个文件：一次取 paths.size() 个凭证，第 i 个凭证用于第 i 个文件
     */
    public void upload(final List<String> paths, final UploadCallback2 callback) {
        setAuthorization();
        Map<String, String> params = new HashMap<>();
        // The count tells the server how many tokens to return, one per path.
        params.put("count", String.valueOf(paths.size()));
        OkHttpUtil.getInstance().request(TAG, OkHttpUtil.GET, UrlConstants.getJNcryptor(),
                UrlConstants.getUrlMainQiniuToken(), params, new HttpCallBack<List<QiNiuToken>>() {
                    @Override
                    public void onSuccess(Object tag, int code, List<QiNiuToken> tokens) {
                        // Fewer tokens than paths fails the whole batch before any upload. Extra
                        // tokens are ignored. An empty list asks for "0" tokens, reports success
                        // and uploads nothing.
                        if (tokens == null || tokens.size() < paths.size()) {
                            callback.getTokenFail(code, "");
                            return;
                        }
                        callback.getTokenSuccess(tokens);
                        // Each upload is started without waiting for the one before it. A failure
                        // does not stop the rest, so the caller can get a mix of uploadSuccess and
                        // uploadFail calls, one per file. Those calls carry no index.
                        for (int i = 0; i < paths.size(); i++) {
                            uploadFile(paths.get(i), tokens.get(i), new HttpCallBack<String>() {
                                @Override
                                public void onSuccess(Object tag, int code, String url) {
                                    callback.uploadSuccess(url);
                                }

                                @Override
                                public void onFail(Object tag, int code, String msg) {
                                    callback.uploadFail(msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        callback.getTokenFail(code, msg);
                    }
                });
    }

    /**
     * 表单字段 token、key（凭证里的文件名）和 file；返回的 data 是文件的地址
     */
    private void uploadFile(String path, QiNiuToken token, HttpCallBack<String> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token.getToken());
        // The key is the file name from the token, so the server stores the file under that name.
        params.put("key", token.getFileName());
        String url = UrlConstants.BASE_URL + UrlConstants.URL_TAG + UrlConstants.URL_V + "/qiniu/upload";
        OkHttpUtil.getInstance().upLoadFile(TAG, url, params, new File(path), callBack);
    }

    /**
     * 和 BaseActivity 的请求一样带上登录 token
     */
    private void setAuthorization() {
        // With no saved token the header is just "Bearer"; with token "abc" it becomes "Bearer
        // abc".
        String authorization = "Bearer";
        String saveToken = (String) LSSpUtil.get("login_token", "");
        if (!TextUtils.isEmpty(saveToken)) {
            authorization = authorization + " " + saveToken;
        }
        OkHttpUtil.getInstance().setHeadAPP("authorization", authorization);
    }
}
