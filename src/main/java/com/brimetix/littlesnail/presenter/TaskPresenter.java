/*
 * Does nothing yet: the constructor ignores the Activity and start is empty.
 */
package com.brimetix.littlesnail.presenter;

import android.app.Activity;

/**
 * 页面的任务入口：页面初始化完成后创建并 start，目前没有要执行的任务
 */
public class TaskPresenter {

    public TaskPresenter(Activity activity) {
    }

    public void start() {
    }
}
