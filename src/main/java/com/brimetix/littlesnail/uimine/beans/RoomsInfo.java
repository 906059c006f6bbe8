/*
 * A serializable room record with an id, a display name and a pinyin string. getFirstPinYin turns
 * the pinyin into an index letter, so callers must set cityPinyin before they group or sort rooms
 * by that letter.
 */
package com.brimetix.littlesnail.uimine.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 楼栋下的房间；cityPinyin 是房间名的拼音，用来排序和做索引字母
 */
public class RoomsInfo implements Serializable {

    private String uid;
    private String room_name;
    private String cityPinyin;

    public RoomsInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * 拼音的首字母（小写），没有拼音时为 "#"
     */
    public String getFirstPinYin() {
        if (TextUtils.isEmpty(cityPinyin)) {
            return "#";
        }
        // Only the first character is taken and lowercased, e.g. "Shi" gives "s". A first
        // character that is not a letter comes back unchanged.
        return cityPinyin.substring(0, 1).toLowerCase();
    }
}
