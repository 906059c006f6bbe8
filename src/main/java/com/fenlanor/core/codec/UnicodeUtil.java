package com.fenlanor.core.codec;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * The protocol's \\uXXXX text form: every character outside ASCII is written as a backslash-u
 * escape, so an encoded JSON text is still valid JSON.
 */
public class UnicodeUtil {

    /**
     * The map as a JSON object text, with every non-ASCII character escaped.
     */
    public static String mapToUnicode(Map<String, String> map) {
        return toUnicode(JSON.toJSONString(map));
    }

    public static String toUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0x7f) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns every \\uXXXX escape back into its character; all other text is kept as it is.
     */
    public static String unicodeToString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start) {
        if (start + 4 > text.length()) {
            return false;
        }
        for (int i = start; i < start + 4; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
