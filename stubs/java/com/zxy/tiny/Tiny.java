// Stand-in for Tiny (not served): compresses an image file or a Bitmap into a new JPEG file with Bitmap.compress,
// off the main thread, and reports the new file's path on the main thread.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tiny {

    /** Sources whose longest side is twice this or more are sampled down by powers of two. */
    private static final int MAX_SIDE = 1920;

    private static Tiny instance;

    private Tiny() {
    }

    /**
     * The library needs init with the Application before compressing; this stub has no init and
     * needs no Context.
     */
    public static synchronized Tiny getInstance() {
        if (instance == null) {
            instance = new Tiny();
        }
        return instance;
    }

    public Source source(String path) {
        return new Source(path, null);
    }

    public Source source(Bitmap bitmap) {
        return new Source(null, bitmap);
    }

    /**
     * The library's options also hold an output file and a target size; here only config and
     * quality exist.
     */
    public static class FileCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** JPEG quality, 0-100. */
        public int quality = 76;
    }

    public static class Source {
        private final String path;
        private final Bitmap bitmap;

        Source(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(this);
        }
    }

    public static class FileCompressEngine {
        private final Source source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressEngine(Source source) {
            this.source = source;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            if (options != null) {
                this.options = options;
            }
            return this;
        }

        public void compress(final FileCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String out = null;
                    Throwable error = null;
                    try {
                        out = compressNow();
                    } catch (Throwable t) {
                        error = t;
                    }
                    final String outfile = out;
                    final Throwable t = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(outfile != null, outfile, t);
                            }
                        }
                    });
                }
            }, "tiny-compress").start();
        }

        private String compressNow() throws IOException {
            Bitmap bitmap = source.bitmap;
            boolean decoded = false;
            if (bitmap == null) {
                bitmap = decode(source.path, options.config);
                decoded = true;
            }
            if (bitmap == null) {
                throw new FileNotFoundException("cannot decode " + source.path);
            }
            // Unlike the library, where the options can name the output file, this stub always
            // writes a new file under java.io.tmpdir/tiny.
            File dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 1000000 + ".jpg");
            OutputStream os = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, options.quality)), os)) {
                    throw new IOException("compress failed");
                }
            } finally {
                os.close();
                if (decoded) {
                    bitmap.recycle();
                }
            }
            return file.getAbsolutePath();
        }

        private static Bitmap decode(String path, Bitmap.Config config) throws IOException {
            if (path == null) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        }
    }
}
