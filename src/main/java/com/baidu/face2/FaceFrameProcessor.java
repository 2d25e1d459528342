package com.baidu.face2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceTracker;

abstract class FaceFrameProcessor {
    private static final String TAG = "d";
    /**
     * Static, so the count is shared by every processor instance, and a release on any one of them
     * resets it for all.
     */
    private static volatile int pendingCount = 0;

    protected long startTime = 0;
    protected long endTime = 0;

    protected volatile boolean enabled = true;
    protected volatile boolean busy = false;
    protected byte[] frameData;

    protected com.baidu.c.a tracker;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceFrameProcessor(FaceTracker tracker) {
        this.tracker = new com.baidu.c.a(tracker);
        com.baidu.b.a.b();
        com.baidu.b.a.b("ca", "Baidu-IDL-FaceSDK3.1.0.0");
        com.baidu.b.a.b("system", android.os.Build.VERSION.SDK_INT);
        com.baidu.b.a.b("version", "3.1.0.0");
        com.baidu.b.a.b("device", android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER);
        com.baidu.b.a.b("stm", System.currentTimeMillis());
    }

    protected abstract void processFrame(byte[] data);

    public void release() {
        // The count is reset before the tracker is released, even when tracker is null.
        pendingCount = 0;
        if (this.tracker != null) {
            tracker.b();
        }
    }

    private class FrameTask implements Runnable {
        @Override
        public void run() {
            processFrame(frameData);
            pendingCount--;
        }
    }

    /**
     * Posts are dropped silently when mainHandler is null; otherwise the runnable runs later on
     * the main thread.
     */
    protected void postToMain(Runnable runnable) {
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
        // The task runs synchronously on the calling thread, not through mainHandler, so
        // processFrame has finished before this method returns.
        new FrameTask().run();
        pendingCount++;
    }
}
