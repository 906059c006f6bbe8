package com.fenlanor.core.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.nio.charset.Charset;

/**
 * Chinese text to lower-case pinyin (no tones, no spaces); other characters are kept, lower-cased.
 */
public class PinyinUtils {

    // GB2312 area codes where each initial letter's block of level-1 characters starts.
    private static final int[] GB_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] GB_LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    public static String ccs2Pinyin(String text) {
        if (text == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
                return latin.replace(" ", "").toLowerCase();
            } catch (Exception e) {
                // fall back to the initials below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(initial(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * The pinyin initial of a level-1 GB2312 character; any other character lower-cased.
     */
    private static char initial(char c) {
        if (c < 0x4e00 || c > 0x9fa5) {
            return Character.toLowerCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        if (code < GB_BOUNDS[0] || code >= GB_BOUNDS[GB_BOUNDS.length - 1]) {
            return c;
        }
        for (int i = GB_LETTERS.length - 1; i >= 0; i--) {
            if (code >= GB_BOUNDS[i]) {
                return GB_LETTERS[i];
            }
        }
        return c;
    }
}
