// Stand-in for OkGo (not served): a request whose params go in a form body (POST, PUT), multipart when it carries files.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    /**
     * Only PostRequest adds to this map, so a PUT built here never sends files; in OkGo a file
     * param can be added to any body request.
     */
    protected final LinkedHashMap<String, File> files = new LinkedHashMap<>();

    protected BodyRequest(String url) {
        super(url);
    }

    /**
     * Builds only a form or multipart body from the params; OkGo can also send a raw JSON, string,
     * byte or file body, and can force multipart without files.
     */
    protected RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            multi.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            File file = e.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multi.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
        }
        return multi.build();
    }

    @Override
    public okhttp3.Request buildRequest(AbsCallback<T> callback) {
        RequestBody body = body();
        if (callback != null) {
            body = new ProgressBody(body, callback);
        }
        return method(newBuilder(url), body).build();
    }

    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder, RequestBody body);

    /** Passes the body on while reporting how much of it was written. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody delegate, AbsCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                long lastPost;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= 100 || written == total) {
                        lastPost = now;
                        post(written, total);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }

        private void post(final long written, final long total) {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    Progress progress = new Progress();
                    progress.update(written, total);
                    callback.uploadProgress(progress);
                }
            });
        }
    }
}
