/*
 * Encodes a byte array as standard Base64 text with '=' padding, adding a space after every 15
 * four-character groups (60 characters); the class holds no state between calls.
 */
package com.baidu.ocr.ui.util;

public class Base64Encoder {

    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static String encode(byte[] data) {
        int start = 0;
        int len = data.length;
        // The capacity is only a starting size; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(data.length * 3 / 2);
        int end = len - 3;
        int i = start;
        int n = 0;
        while (i <= end) {
            // Packs three bytes into one 24-bit value, masking each with 0x0ff so a negative byte
            // such as -1 counts as 255; four 6-bit slices of it then index ALPHABET.
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append(ALPHABET[d & 63]);

            i += 3;

            // a space is inserted after every 15 encoded groups
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }
        // Two bytes are left, so the missing third byte counts as zero and the group ends with one
        // '='; for example, bytes 77 97 give "TWE=".
        if (i == start + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);

            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append("=");
        } else if (i == start + len - 1) {
            int d = (((int) (data[i]) & 0x0ff)) << 16;
            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();
    }
}
