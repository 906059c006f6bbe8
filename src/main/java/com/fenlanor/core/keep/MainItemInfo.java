package com.fenlanor.core.keep;

/**
 * One entry of a grid menu: its name and icon.
 */
public class MainItemInfo {

    private String name;
    private int imgID;

    public MainItemInfo(String name, int imgID) {
        this.name = name;
        this.imgID = imgID;
    }

    public String getName() {
        return name;
    }

    public int getImgID() {
        return imgID;
    }
}
