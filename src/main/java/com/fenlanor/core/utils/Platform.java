package com.fenlanor.core.utils;

/**
 * Apps the app hands content to, with their package names.
 */
public enum Platform {
    Wechat("com.tencent.mm");

    private final String packageName;

    Platform(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
