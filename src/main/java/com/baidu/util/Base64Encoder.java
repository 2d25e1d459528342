/*
 * Encodes bytes as Base64 text with the standard alphabet, turning each three bytes into four
 * characters and padding a final one or two bytes with "=". A space follows every fifteenth full
 * group, so inputs of 45 bytes or more contain spaces.
 */
package com.baidu.util;

public class Base64Encoder {
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        int start = 0;
        int len = data.length;
        StringBuffer buf = new StringBuffer(data.length * 3 / 2);

        // The loop runs while three bytes remain; for 5 bytes end is 2, one group is encoded and i
        // stops at 3, leaving two for the tail.
        int end = len - 3;
        int i = start;
        int n = 0;

        while (i <= end) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            // Example: bytes 0x4D 0x61 0x6E pack to 0x4D616E, whose 6-bit slices 19, 22, 5 and 46
            // give "TWFu".
            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append(alphabet[d & 0x3f]);

            i += 3;

            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }

        // An empty array skips both tails and yields "".
        if (i == start + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append("=");
        } else if (i == start + len - 1) {
            int d = (((int) data[i]) & 0x0ff) << 16;

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
    }
}
