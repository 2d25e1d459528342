/*
 * Passes frames to a subclass's handleFrame one at a time and logs device and SDK details to
 * StatLog when built. submitFrame stores the frame, raises a counter shared by all instances and
 * runs handleFrame, lowering the counter afterwards; release zeroes it and frees the wrapped
 * tracker.
 */
package com.baidu.face2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.c.FaceTrackerWrapper;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.support.StatLog;

abstract class FaceFrameProcessor {
    private static final String TAG = "FaceFrameProcessor";
    /**
     * Static, so a frame being handled by any instance makes every instance drop incoming frames.
     */
    private static volatile int pendingCount = 0;

    protected long startTime = 0;
    protected long endTime = 0;

    protected volatile boolean enabled = true;
    protected volatile boolean busy = false;
    protected byte[] frameData;

    protected FaceTrackerWrapper tracker;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceFrameProcessor(FaceTracker tracker) {
        this.tracker = new FaceTrackerWrapper(tracker);
        StatLog.start();
        StatLog.putInfo("ca", "Baidu-IDL-FaceSDK3.1.0.0");
        StatLog.putInfo("system", android.os.Build.VERSION.SDK_INT);
        StatLog.putInfo("version", "3.1.0.0");
        StatLog.putInfo("device", android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER);
        StatLog.putInfo("stm", System.currentTimeMillis());
    }

    protected abstract void handleFrame(byte[] data);

    public void release() {
        // Zeroed so frames are accepted again right away, whatever count was left.
        pendingCount = 0;
        if (this.tracker != null) {
            tracker.release();
        }
    }

    private class FrameTask implements Runnable {
        @Override
        public void run() {
            handleFrame(frameData);
            pendingCount--;
        }
    }

    protected void submitTask(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    // Drops the frame while another one is still being processed
    protected void submitFrame(byte[] dataFrame) {
        if (pendingCount > 0) {
            return;
        }
         this.frameData = dataFrame;
        // Counted before the task runs, so a frame submitted meanwhile from another thread is
        // dropped.
        pendingCount++;
        // Calls run directly rather than posting to mainHandler, so handleFrame finishes on this
        // thread before submitFrame returns.
        new FrameTask().run();
    }
}
