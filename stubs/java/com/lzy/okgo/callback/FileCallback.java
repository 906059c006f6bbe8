// Stand-in for OkGo (not served): a callback saving the response body to a file, reporting download progress.
package com.lzy.okgo.callback;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private final String folder;
    private final String fileName;

    public FileCallback(String destFileDir, String destFileName) {
        folder = destFileDir;
        fileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = fileName;
        if (TextUtils.isEmpty(name)) {
            // Takes the name from the URL's last path segment only; OkGo first reads it from the
            // Content-Disposition header.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        if (TextUtils.isEmpty(name)) {
            name = "download_" + System.currentTimeMillis();
        }
        // A null or empty folder fails here, where OkGo falls back to a download folder on
        // external storage.
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        long total = body.contentLength();
        long done = 0;
        long lastPost = 0;
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 100) {
                    lastPost = now;
                    postProgress(done, total);
                }
            }
            postProgress(done, total > 0 ? total : done);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(final long done, final long total) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                Progress progress = new Progress();
                progress.update(done, total);
                downloadProgress(progress);
            }
        });
    }
}
