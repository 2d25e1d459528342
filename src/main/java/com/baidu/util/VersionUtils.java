package com.baidu.util;

import android.os.Build;

public class VersionUtils {
    /**
     * True where SoundPool can report a finished load (API 8 on).
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
