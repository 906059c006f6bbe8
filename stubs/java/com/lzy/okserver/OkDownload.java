// Stand-in for OkServer (not served): the registry of download tasks, kept in memory.
package com.lzy.okserver;

import com.lzy.okgo.request.Request;
import com.lzy.okserver.download.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {

    private static OkDownload instance;

    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private OkDownload() {
    }

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** A new task for this id; it is known to the registry once {@link DownloadTask#save()} is called. */
    public static DownloadTask request(String tag, Request<?, ? extends Request> request) {
        return new DownloadTask(tag, request);
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public void addTask(String tag, DownloadTask task) {
        tasks.put(tag, task);
    }

    public void removeTask(String tag) {
        tasks.remove(tag);
    }
}
