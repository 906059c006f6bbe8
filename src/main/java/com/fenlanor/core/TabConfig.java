package com.fenlanor.core;

/**
 * Tab settings shared by the home screens.
 */
public class TabConfig {

    /**
     * How many tabs the home screen shows now (set by MainActivity when it builds them).
     */
    public static int tabCount;
}
