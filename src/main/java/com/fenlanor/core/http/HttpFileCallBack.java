/*
 * Specializes the request callback to deliver a File on success, and adds a transfer-progress hook
 * that does nothing by default.
 */
package com.fenlanor.core.http;

import java.io.File;

public abstract class HttpFileCallBack extends HttpCallBack<File> {

    @Override
    public abstract void onSuccess(Object tag, int code, File file);

    @Override
    public abstract void onFail(Object tag, int code, String msg);

    /**
     * 文件下载或者上传进度
     **/
    public void inProgress(float progress, long total, int method) {

    }
}
