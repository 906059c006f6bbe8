/*
 * Holds one environment entry: an id and a name, set only through the three-argument constructor,
 * and a url with a getter and setter.
 */
package com.fenlanor.community;

/**
 * 一个调试环境（BuildConfig.EXTRA_PARAM 的一项）：编号、名称、接口地址
 */
public class ENVDebug {

    private int id;
    private String name;
    private String url;

    public ENVDebug() {
    }

    public ENVDebug(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
