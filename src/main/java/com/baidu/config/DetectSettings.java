package com.baidu.config;

import com.rpc.enumerate.FaceStatusEnum;

/**
 * Time limits of a liveness run, in milliseconds, and the tip text of each status.
 */
public class DetectSettings {
    // 0 turns the overall limit off
    public static long totalTimeout = 60000;
    // how long one status, or no face, may last
    public static long stateTimeout = 10000;

    public static int getTipsId(FaceStatusEnum status) {
        Integer id = FaceConfig.tipsIds.get(status);
        // Returns 0 when no tip is registered for the status.
        return id == null ? 0 : id;
    }
}
