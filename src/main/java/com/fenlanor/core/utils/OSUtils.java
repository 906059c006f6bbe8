/*
 * Classifies the device's vendor ROM from Build.MANUFACTURER and Build.BRAND. It checks brand
 * substrings in a fixed order and caches the first match in a static field, so later calls skip
 * detection.
 */
package com.fenlanor.core.utils;

import android.os.Build;

/**
 * Tells which vendor ROM the phone runs (it decides the vendor push channel).
 */
public class OSUtils {

    private static final String ROM_EMUI = "EMUI";
    private static final String ROM_MIUI = "MIUI";
    private static final String ROM_FLYME = "FLYME";
    private static final String ROM_OPPO = "OPPO";
    private static final String ROM_VIVO = "VIVO";
    private static final String ROM_OTHER = "OTHER";

    /**
     * Null until the first getRomType call, after which it holds one of the ROM_ constants.
     */
    private static String romType;

    /**
     * Detected once from the maker and brand, then cached.
     */
    public static String getRomType() {
        if (romType == null) {
            // Joining maker and brand lets either field match. For example, manufacturer "HUAWEI"
            // with brand "HONOR" becomes "huawei honor" and maps to EMUI. The first branch that
            // matches wins.
            String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
            if (maker.contains("huawei") || maker.contains("honor")) {
                romType = ROM_EMUI;
            } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
                romType = ROM_MIUI;
            } else if (maker.contains("meizu")) {
                romType = ROM_FLYME;
            } else if (maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme")) {
                romType = ROM_OPPO;
            } else if (maker.contains("vivo")) {
                romType = ROM_VIVO;
            } else {
                romType = ROM_OTHER;
            }
        }
        return romType;
    }
}
