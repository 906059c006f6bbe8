/*
 * Plain data holder for one country's dialling entry: Chinese and English names, the pinyin and
 * its first letter, and the numeric code. It has a no-argument constructor and setters for filling
 * it field by field.
 */
package com.brimetix.littlesnail.login.beans;

/**
 * 国家码
 */
public class CountryCode {

    private String firstPinYin;
    private String zh;
    private String en;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer code;
    private String pinyin;

    public CountryCode() {
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
