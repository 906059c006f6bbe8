/*
 * Static wrapper over JPushInterface. init hands JPush the application context, and every alias or
 * tag operation takes the next value of one shared atomic counter as its sequence number, so each
 * request gets its own number.
 */
package com.fenlanor.jpush;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的封装：初始化、别名、标签、停止与恢复推送
 */
public class ZgPushUtil {

    /** Every alias or tag call carries its own sequence number, as JPush asks. */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Private, so the class is used only through its static methods.
     */
    private ZgPushUtil() {
    }

    public static void init(Context context) {
        JPushInterface.init(context.getApplicationContext());
    }

    public static void setDebugMode(boolean debug) {
        JPushInterface.setDebugMode(debug);
    }

    /**
     * 设置别名（登录用户的手机号）
     */
    public static void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, sequence.incrementAndGet(), alias);
    }

    public static void deleteAlias(Context context) {
        JPushInterface.deleteAlias(context, sequence.incrementAndGet());
    }

    /**
     * 设置标签（用户所在的项目）
     */
    public static void setTags(Context context, String[] tags) {
        // The array is copied into a LinkedHashSet, which drops duplicate tags and keeps
        // first-seen order; for example {"a","b","a"} becomes [a, b].
        JPushInterface.setTags(context, sequence.incrementAndGet(), new LinkedHashSet<>(Arrays.asList(tags)));
    }

    public static void cleanTags(Context context) {
        JPushInterface.cleanTags(context, sequence.incrementAndGet());
    }

    public static void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    public static void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }
}
