// Stand-in for Tiny (not served): told on the main thread where the compressed file is, or why it failed.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
