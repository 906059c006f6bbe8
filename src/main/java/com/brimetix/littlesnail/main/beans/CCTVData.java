/*
 * A plain bean for a named group of cameras, with a name and a list of CCTVDevice entries that is
 * null until set.
 */
package com.brimetix.littlesnail.main.beans;

import java.util.List;

/**
 * A group of door cameras (one community).
 */
public class CCTVData {

    private String name;
    private List<CCTVDevice> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CCTVDevice> getChildren() {
        return children;
    }

    public void setChildren(List<CCTVDevice> children) {
        this.children = children;
    }
}
