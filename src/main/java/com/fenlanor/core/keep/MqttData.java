/*
 * Serializable message holder with four public fields, f, t, c and m, reachable directly or
 * through getters and setters. The strings start as empty strings and m as null.
 */
package com.fenlanor.core.keep;

import java.io.Serializable;

public class MqttData implements Serializable {
    public String f = "";
    public String t = "";
    public String c = "";
    public Object m = null;

    public MqttData() {
    }

    /**
     * Leaves t as an empty string, matching the no-argument default.
     */
    public MqttData(String f, String c, Object m) {
        this.f = f;
        t = "";
        this.c = c;
        this.m = m;
    }

    public MqttData(String f, String t, String c, Object m) {
        this.f = f;
        this.t = t;
        this.c = c;
        this.m = m;
    }

    @Override
    public String toString() {
        // m is printed through string concatenation, so a null m appears as null.
        return "MqttData{f='" + f + "', t='" + t + "', c='" + c + "', m=" + m + '}';
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public Object getM() {
        return m;
    }

    public void setM(Object m) {
        this.m = m;
    }
}
