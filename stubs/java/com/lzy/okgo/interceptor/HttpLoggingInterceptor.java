// Stand-in for OkGo (not served): an okhttp interceptor logging requests and responses through java.util.logging.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final long MAX_BODY = 64 * 1024;

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;

        log("--> " + request.method() + " " + request.url());
        if (headers) {
            log(request.headers().toString());
        }
        RequestBody requestBody = request.body();
        // Skips text bodies longer than 64 KB, which OkGo logs whole; an unknown length, -1, still
        // passes this test.
        if (bodies && requestBody != null && isText(requestBody.contentType()) && requestBody.contentLength() <= MAX_BODY) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log("body: " + buffer.readString(charset(requestBody.contentType())));
        }
        log("--> END " + request.method());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000;
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (headers) {
            log(response.headers().toString());
        }
        ResponseBody responseBody = response.body();
        if (bodies && responseBody != null && isText(responseBody.contentType())) {
            // Shows at most the first 64 KB of the body, where OkGo reads the whole body and
            // passes on a copy.
            log("body: " + response.peekBody(MAX_BODY).string());
        }
        log("<-- END HTTP");
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        Charset utf8 = Charset.forName("UTF-8");
        return type == null ? utf8 : type.charset(utf8);
    }
}
