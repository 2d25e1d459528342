package com.baidu.support;

import android.content.Context;

import com.baidu.config.FaceConfig;
import com.baidu.util.SoundPlayer;
import com.rpc.enumerate.FaceStatusEnum;

/**
 * Decides which statuses reach the screen: a new status at once, the same one again only after a
 * tip's interval. Each status handed on plays its sound while sound is on.
 */
public class ResultHandler {
    static final long TIP_INTERVAL = 3000;

    private final Context context;
    private boolean soundEnabled = true;
    private FaceStatusEnum lastStatus;
    private long lastTime;

    public ResultHandler(Context context) {
        this.context = context;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean handle(FaceStatusEnum status) {
        long now = System.currentTimeMillis();
        // The same status at 0 ms and at 2000 ms gives one tip; a third at 3000 ms passes. Any
        // other status passes at once and restarts the timer.
        if (status == lastStatus && now - lastTime < TIP_INTERVAL) {
            return false;
        }
        lastStatus = status;
        lastTime = now;
        Integer soundId = FaceConfig.soundIds.get(status);
        // A status with no sound id passes silently.
        if (soundEnabled && soundId != null) {
            SoundPlayer.play(context, soundId);
        }
        return true;
    }

    public void release() {
        SoundPlayer.release();
    }
}
