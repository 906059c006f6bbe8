package com.fenlanor.core.utils;

import java.nio.charset.Charset;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238 over the HOTP truncation of RFC 4226, HMAC-SHA1).
 */
public class TOTP {

    private static final int DIGITS = 4;
    private static final int[] POWERS = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    /**
     * The owner's door password: key = the phone number's UTF-8 bytes, 4 digits, and the time step
     * is the calendar month (T = year * 12 + month, local time), so the code stays the same until
     * the end of the month, the end date the password screen shows.
     */
    public static String getTotpPsd(String phone) {
        Calendar calendar = Calendar.getInstance();
        long step = calendar.get(Calendar.YEAR) * 12L + calendar.get(Calendar.MONTH);
        return generateTOTP(phone.getBytes(Charset.forName("UTF-8")), step, DIGITS);
    }

    private static String generateTOTP(byte[] key, long step, int digits) {
        byte[] msg = new byte[8];
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (step & 0xff);
            step >>= 8;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "RAW"));
            hash = mac.doFinal(msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        int otp = binary % POWERS[digits];
        StringBuilder result = new StringBuilder(Integer.toString(otp));
        while (result.length() < digits) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
