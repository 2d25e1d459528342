package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns images into the Base64 JPEG text the service takes.
 */
public class ImageEncoder {

    /**
     * A missing bitmap gives an empty string.
     */
    public static String encode(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64Encoder.encode(out.toByteArray());
    }

    public static String encodeToBase64(String path, int quality) {
        // A file BitmapFactory cannot decode gives null, and so an empty string.
        return encode(BitmapFactory.decodeFile(path), quality);
    }

    /**
     * A camera preview frame (NV21: the luma plane, then interleaved V and U at half size) as a
     * bitmap.
     */
    public static Bitmap fromNv21(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Fixed point scaled by 1024 (the >> 10): 1192 / 1024 ≈ 1.164, applied to luma
                // less 16, floored at 0.
                int y = Math.max((nv21[row * width + col] & 0xff) - 16, 0) * 1192;
                // One V,U pair serves a 2 × 2 block: row >> 1 picks the chroma row and col & ~1
                // the even column. For width 4, height 2, pixel (row 1, col 3) reads V at 8 + 0 +
                // 2 = 10 and U at 11.
                int uv = width * height + (row >> 1) * width + (col & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                argb[row * width + col] = 0xff000000 | (clamp((y + 1634 * v) >> 10) << 16)
                        | (clamp((y - 833 * v - 400 * u) >> 10) << 8) | clamp((y + 2066 * u) >> 10);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
