/*
 * Offers two helpers: a pool size fixed once at class load from the CPU count, and a lookup of the
 * SIM operator code.
 */
package com.baidu.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
    public static Integer computePoolSize() {
        //cpu数量的2倍+1
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Twice the CPU count plus one, capped at 8: 2 CPUs give 5, while 4 CPUs give 9, which is
        // capped to 8.
        int size = 2 * cpuCount + 1;
        //最大8
        if (size > 8)
            return 8;
        return size;
    }
    public static final int poolSize = computePoolSize();
    /**
     * Returns the operator code only when the SIM is ready and otherwise an empty string; the
     * result is never null, so callers can call equals on it directly.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                sb.append(simOperator);
            }
        }
        return sb.toString();
    }
}
