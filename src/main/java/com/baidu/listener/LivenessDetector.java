/*
 * Declares a liveness checker: set the detect mode and sound, start it, and begin a sequence of
 * liveness actions within preview and detect rectangles. Results are reported through
 * ResultCallback, and camera frames arrive through onFrame.
 */
package com.baidu.listener;

import android.graphics.Rect;

import com.rpc.enumerate.LivenessTypeEnum;

import java.util.List;

public abstract interface LivenessDetector
{
    public abstract void start();

    public abstract void setDetectMode(int detectMode);

    public abstract void startLiveness(List<LivenessTypeEnum> livenessList, Rect previewRect, Rect detectRect, ResultCallback resultCallback);

    public abstract void setSoundEnabled(boolean soundEnabled);

    public abstract void onFrame(byte[] frame);
}
