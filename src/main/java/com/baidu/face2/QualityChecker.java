/*
 * Judges one tracked face against size, pitch and landmark rules and returns a FaceStatusEnum,
 * remembering the last status and when it began. If the same status persists past
 * DetectSettings.stateTimeout, isTimeout turns true, while a new status restarts the clock. The
 * caller sets the liveness type and thresholds beforehand and calls reset when the face is lost.
 */
package com.baidu.face2;

import android.graphics.Rect;

import com.baidu.config.DetectSettings;
import com.rpc.enumerate.FaceStatusEnum;
import com.rpc.enumerate.LivenessTypeEnum;

class QualityChecker {

    private static final String TAG = "QualityChecker";

    /**
     * Status from the last checkFrame; it is null after reset, so the next status starts a fresh
     * timer.
     */
    private FaceStatusEnum lastResult;

    private int yawThreshold = 10; // 偏航

    private int pitchThreshold = 10; // 俯仰

    private int rollThreshold = 10; // 翻转

    private long stateStartTime = 0;

    private boolean timedOut = false;

    private boolean passed = false;

    private LivenessTypeEnum livenessType;

    public QualityChecker() {

    }

    /**
     * With the default threshold of 10: pitch 12 gives PitchOutOfLeftMaxRange unless the type is
     * HeadLeft or HeadLeftOrRight, pitch -12 gives PitchOutOfRightMaxRange unless the type is
     * HeadRight or HeadLeftOrRight, and any pitch from -10 to 10 gives null.
     */
    private FaceStatusEnum checkPitch(float yaw, float pitch) {
        FaceStatusEnum result = null;
        if (pitch > pitchThreshold
                && livenessType != LivenessTypeEnum.HeadLeft
                && livenessType != LivenessTypeEnum.HeadLeftOrRight) {
            result = FaceStatusEnum.Detect_PitchOutOfLeftMaxRange;
        } else if (pitch < -pitchThreshold
                && livenessType != LivenessTypeEnum.HeadRight
                && livenessType != LivenessTypeEnum.HeadLeftOrRight) {
            result = FaceStatusEnum.Detect_PitchOutOfRightMaxRange;
        }
        return result;
    }

    /**
     * A changed status restarts stateStartTime and clears timedOut; an unchanged one sets timedOut
     * once it has lasted longer than stateTimeout, and the flag stays set until the status changes
     * or reset runs.
     */
    private void updateState(FaceStatusEnum state) {
        if (lastResult == null || lastResult != state) {
            lastResult = state;
            stateStartTime = System.currentTimeMillis();
            timedOut = false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (lastResult == state
                && currentTimeMillis - stateStartTime > DetectSettings.stateTimeout) {
            timedOut = true;
        }
    }

    /**
     * A switch on a null enum throws NullPointerException, so the status passed to checkFrame must
     * not be null.
     */
    private boolean isQualityError(FaceStatusEnum state) {
        boolean result = false;
        switch (state) {
            case Detect_PoorIllumintion:// 光照不一致；
            case Detect_ImageBlured:// 模糊(运动造成的)；
            case Detect_OccLeftEye:// 左眼遮挡；
            case Detect_OccRightEye:// 右眼遮挡；
            case Detect_OccNose:// 鼻子遮挡；
            case Detect_OccMouth:// 嘴被遮挡；
            case Detect_OccLeftContour:// 左脸颊遮挡；
            case Detect_OccRightContour:// 右脸颊遮挡；
            case Detect_OccChin:// 下巴遮挡；
            case Detect_FaceZoomIn:// 人脸太小；
            case Detect_FaceZoomOut:// 人脸太大；
            case Detect_FacePointOut:// 人脸不完整；
            case Detect_PitchOutOfUpMaxRange:// 上俯仰角超过阈值；
            case Detect_PitchOutOfDownMaxRange:// 下俯仰角超过阈值；
            case Detect_PitchOutOfLeftMaxRange:
            case Detect_PitchOutOfRightMaxRange:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    public FaceStatusEnum checkFrame(Rect previewRect, Rect detectRect, float yaw, final float pitch, final int outsideCount, final int faceWidth,
            final FaceStatusEnum lastResult) {
        FaceStatusEnum result = null;
        // 检查质量
        if (isQualityError(lastResult)) {
            result = lastResult;
            updateState(result);
            return result;
        }
        // Example with a detect box 500 wide: a face wider than 500 is too large, one narrower
        // than 200 is too small, and a width from 200 to 500 goes on to the angle check.
        if (faceWidth > detectRect.width()) {
            result = FaceStatusEnum.Detect_FaceZoomOut;// 太大
        } else if (faceWidth < detectRect.width() * 0.4F) {
            result = FaceStatusEnum.Detect_FaceZoomIn;// 太小
        } else {
            // 检查头部偏转角度
            result = checkPitch(yaw, pitch);

            // With no angle problem the upstream status stands, so OK comes out only if the caller
            // passed OK.
            if (result == null) {
                result = lastResult;
            }
            // 检查人脸点在不在框内
            if (outsideCount > 10) {
                result = FaceStatusEnum.Detect_FacePointOut;// 有特征点在框外
            } else { // OK，转状态机
                updateState(result);
                if (result == FaceStatusEnum.OK) {
                    passed = true;
                }
                return result;
            }
        }
        // Size and landmark failures also feed the state timer.
        updateState(result);
        return result;
    }

    public void setThresholds(int yaw, int pitch, int roll) {
        this.yawThreshold = yaw;
        this.pitchThreshold = pitch;
        this.rollThreshold = roll;
    }

    public void setLivenessType(LivenessTypeEnum livenessType) {
        this.livenessType = livenessType;
    }

    public boolean isTimeout() {
        return timedOut;
    }

    /**
     * Clears the timer, the timeout flag, the passed flag and the last status, as if no frame had
     * been checked.
     */
    public void reset() {
        stateStartTime = 0;
        timedOut = false;
        passed = false;
        lastResult = null;
    }
}
