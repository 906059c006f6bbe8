// Stand-in for OkServer (not served): a download of one URL into a folder, with progress, on okhttp.
package com.lzy.okserver.download;

import android.os.Handler;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private final String tag;
    private final Request<?, ? extends Request> request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Progress progress = new Progress();
    private String folder;
    private String fileName;
    private File file;
    private volatile Call call;

    public DownloadTask(String tag, Request<?, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Makes the task known to {@link OkDownload} under its id. */
    public DownloadTask save() {
        // Registers the task in memory only; in OkServer, save also writes the task's progress to
        // its database so it outlives the process.
        OkDownload.getInstance().addTask(tag, this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * The call goes straight to okhttp, with no download queue, no cap on running tasks and no
     * check for a task already running; OkServer runs tasks on its own thread pool.
     */
    public void start() {
        final Handler main = OkGo.getInstance().getDelivery();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onStart(progress);
                }
            }
        });
        okhttp3.Request raw;
        try {
            raw = request.buildRequest(null);
        } catch (Exception e) {
            fail(e);
            return;
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(raw);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    fail(e);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败，HTTP 状态码 " + response.code());
                    }
                    save(response, c);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener l : listeners) {
                                l.onFinish(file, progress);
                            }
                        }
                    });
                } catch (Throwable t) {
                    if (!c.isCanceled()) {
                        fail(t);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(Response response, Call c) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        String name = fileName;
        if (TextUtils.isEmpty(name)) {
            // The name comes only from the last URL path segment; OkServer tries the
            // Content-Disposition header first.
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        }
        if (TextUtils.isEmpty(name)) {
            name = "download_" + System.currentTimeMillis();
        }
        // With no folder set, new File(null) throws and the task reports onError; OkServer falls
        // back to its default download folder.
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        file = new File(dir, name);
        long total = body.contentLength();
        long done = 0;
        long lastPost = 0;
        InputStream in = body.byteStream();
        // Always writes from byte zero over any existing file; OkServer resumes a partial download
        // with a Range request.
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (c.isCanceled()) {
                    throw new IOException("Canceled");
                }
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 100) {
                    lastPost = now;
                    postProgress(done, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        postProgress(done, total > 0 ? total : done);
    }

    private void postProgress(final long done, final long total) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                progress.update(done, total);
                for (DownloadListener l : listeners) {
                    l.onProgress(progress);
                }
            }
        });
    }

    private void fail(final Throwable t) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                progress.exception = t;
                for (DownloadListener l : listeners) {
                    l.onError(progress);
                }
            }
        });
    }

    /** Stops the download, forgets the task and, if asked, deletes the downloaded file. */
    public void remove(boolean deleteFile) {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        OkDownload.getInstance().removeTask(tag);
        File target = file;
        if (target == null && folder != null && !TextUtils.isEmpty(fileName)) {
            target = new File(folder, fileName);
        }
        if (deleteFile && target != null) {
            target.delete();
        }
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onRemove(progress);
                }
            }
        });
    }
}
