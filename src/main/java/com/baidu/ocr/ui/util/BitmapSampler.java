/*
 * Picks a power-of-two downsampling factor from the bounds already decoded into options, doubling
 * it only while both halved dimensions stay at or above the requested size.
 */
package com.baidu.ocr.ui.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Example: 4000x3000 toward 1000x750 halves to 2000x1500, which allows factors 2 and 4
            // but not 8, so the result is 4.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
