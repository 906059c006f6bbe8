// Stand-in for OkGo (not served): the progress of an upload or a download.
package com.lzy.okgo.model;

public class Progress {

    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public Throwable exception;

    /** Records that {@code current} of {@code total} bytes are done (total -1 when unknown). */
    public void update(long current, long total) {
        currentSize = current;
        totalSize = total;
        fraction = total > 0 ? (float) current / total : 0f;
    }

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + (exception != null ? ", exception=" + exception : "") + "}";
    }
}
