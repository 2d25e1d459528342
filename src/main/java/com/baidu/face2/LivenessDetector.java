/*
 * Runs a face liveness check over camera frames: onFrame passes raw bytes to submitFrame from the
 * FaceFrameProcessor base class, the handleFrame override tracks faces with the FaceTracker and
 * queues a DetectTask, and processFrame judges the first face through QualityChecker. Each status
 * goes through report, where ResultHandler decides whether it is announced, and accepted ones
 * reach the ResultCallback with a cached tip string. startLiveness must run before frames arrive,
 * since handleFrame reads previewRect and processFrame reads detectRect. The enabled and busy
 * flags and the start and end times belong to the base class, and processFrame returns early once
 * enabled is cleared by a result or timeout.
 */
package com.baidu.face2;

import android.content.Context;
import android.graphics.Rect;

import com.baidu.config.DetectSettings;
import com.baidu.config.FaceConfig;
import com.baidu.face.FaceDetectResult;
import com.baidu.face.FaceTrackResult;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.listener.FaceCollectListener;
import com.baidu.listener.ResultCallback;
import com.baidu.support.ResultHandler;
import com.baidu.support.StatLog;
import com.rpc.enumerate.FaceStatusEnum;
import com.rpc.enumerate.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both the frame-collection listener and the liveness detector interface, so a single
 * object receives frames and is also configured and started.
 */
public final class LivenessDetector extends FaceFrameProcessor implements FaceCollectListener,
        com.baidu.listener.LivenessDetector {

    private static final String TAG = "LivenessDetector";

    private Context context;

    /**
     * Both are set by startLiveness: previewRect gives the height and width passed to the tracker,
     * and detectRect is the box used for the size and landmark checks.
     */
    private Rect previewRect, detectRect;

    private ResultHandler resultHandler = null;

    private QualityChecker poseChecker;

    private ResultCallback callback;

    private boolean paused = false;

    private List<LivenessTypeEnum> livenessList;

    /**
     * Volatile so a value written by setSoundEnabled on one thread is seen by the thread that runs
     * report.
     */
    private volatile boolean soundEnabled = true;

    private volatile boolean finished = false;

    /**
     * Filled when OK is delivered, keyed bestImage0, bestImage1 and so on in the tracker's order,
     * and then handed to the callback.
     */
    protected HashMap<String, String> bestImages = new HashMap<String, String>();

    /**
     * Tip strings by status, so the resource lookup happens once for each status that has a tip
     * id.
     */
    protected HashMap<FaceStatusEnum, String> messageCache = new HashMap<FaceStatusEnum, String>();

    public LivenessDetector(final Context context, final FaceTracker faceTracker) {
        super(faceTracker);
        StatLog.putInfo("appid", context.getPackageName());
        this.context = context;
        poseChecker = new QualityChecker();
        resultHandler = new ResultHandler(context);
        // start sets this again, so the total timeout counts from start when that is called.
        startTime = System.currentTimeMillis();
    }

    private void processFrame(FaceTrackResult frameResult) {
        if (!enabled) {
            return;
        }
        // A totalTimeout of zero turns this limit off; otherwise, once the time since startTime
        // exceeds it, processing stops with Error_Timeout.
        if (System.currentTimeMillis() - startTime > DetectSettings.totalTimeout
                && DetectSettings.totalTimeout != 0) { // 计算采集时间
            enabled = false;
            notifyCallback(FaceStatusEnum.Error_Timeout);
            return;
        }

        FaceDetectResult face = null;
        if (frameResult != null && frameResult.getFaces() != null
                && frameResult.getFaces().length > 0) { // 检测到人脸
            // Only the first face in the result is judged.
            face = frameResult.getFaces()[0];
            StatLog.record("ftm", System.currentTimeMillis());
        } else {
            // 重置状态机
            if (poseChecker != null) {
                // Losing the face clears the checker's state timer and timeout flag, so any status
                // has to persist again from scratch.
                poseChecker.reset();
            }
        }
        FaceStatusEnum result = null;
        if (face != null) {
            // After a passing frame busy is set, so later frames only offer OK to the handler
            // again instead of being checked.
            if (busy) {
                // 已经完成
                finished = report(FaceStatusEnum.OK);
                return;
            }
            // 检测质量
            result = poseChecker.checkFrame(previewRect, detectRect,
                    face.getYaw(), face.getPitch(), face.countOutsidePoints(detectRect),
                    face.getWidth(), frameResult.getLivenessType());
            if (result == FaceStatusEnum.OK
                    || result == FaceStatusEnum.Detect_DataNotReady) {
                StatLog.record("btm", System.currentTimeMillis());
            }
            // OK is reported and busy is set without waiting on the handler's answer; a non-OK
            // result first meets the checker's timeout and otherwise reaches report at the end.
            if (result == FaceStatusEnum.OK) {
                report(FaceStatusEnum.OK);
                busy = true;
                return;
            } else if (poseChecker.isTimeout()) { // 检测超时
                this.enabled = false;
                notifyCallback(FaceStatusEnum.Error_DetectTimeout);
                return;
            }
        } else {
            // A NoFace status from the tracker starts endTime on the first such frame, and once no
            // face has lasted longer than stateTimeout the check ends with Error_DetectTimeout;
            // for example, if stateTimeout were 3000 ms, the first such frame after 3 s of
            // continuous no-face would end it.
            if (frameResult != null
                    && frameResult.getLivenessType() == FaceStatusEnum.Detect_NoFace) {
                poseChecker.reset();
                if (endTime == 0) {
                    endTime = System.currentTimeMillis();
                } else {
                    long current = System.currentTimeMillis();
                    if (current - endTime > DetectSettings.stateTimeout) {
                        enabled = false;
                        notifyCallback(FaceStatusEnum.Error_DetectTimeout);
                        return;
                    }
                }
            } else {
                // Any other frame without a face restarts the no-face timer.
                endTime = 0;
            }
            if (poseChecker.isTimeout()) { // 检测超时
                this.enabled = false;
                notifyCallback(FaceStatusEnum.Error_DetectTimeout);
                return;
            } else {
                result = FaceStatusEnum.Detect_NoFace;// 未检测到人脸
            }
        }
        // Reached for non-OK statuses that have not timed out; report decides whether they are
        // shown.
        report(result);
    }

    /**
     * Returns false for a null status or when ResultHandler.handle declines it; the sound flag is
     * copied in first so each call uses the latest value, and only accepted statuses are logged
     * and passed on.
     */
    private boolean report(FaceStatusEnum result) {
        boolean reported = false;
        if (result != null) {
            resultHandler.setSoundEnabled(soundEnabled);
            reported = resultHandler.handle(result);
            if (reported) {
                StatLog.recordEvent(result.name());
                notifyCallback(result);
            }
        }
        return reported;
    }

    private void notifyCallback(FaceStatusEnum result) {
        // Timeout statuses flush the timing stats even when no callback is set.
        if (result == FaceStatusEnum.Error_DetectTimeout
                || result == FaceStatusEnum.Error_LivenessTimeout
                || result == FaceStatusEnum.Error_Timeout) {
            // 记录结束时间点
            StatLog.record("etm", System.currentTimeMillis());
            StatLog.flush();
        }
        if (callback != null) {
            // OK ends the session: processing is disabled, busy is set, stats are flushed and the
            // tracker's best images are collected; every other status is sent with null images.
            if (FaceStatusEnum.OK == result) {
                this.enabled = false;
                // 记录结束时间点
                this.busy = true;
                StatLog.record("etm", System.currentTimeMillis());
                StatLog.record("finish", 1);
                StatLog.flush();
                ArrayList<String> arrayList = tracker.getBestImages();
                for (int i = 0; i < arrayList.size(); ++i) {
                    bestImages.put("bestImage" + i, arrayList.get(i));
                }
                callback.onResult(result, getMessage(result), bestImages);
            } else {
                callback.onResult(result, getMessage(result), null);
            }
        }
    }

    private String getMessage(FaceStatusEnum result) {
        // 获取提示语
        String msg = "";
        if (messageCache.containsKey(result)) {
            msg = messageCache.get(result);
        } else {
            // An id of zero or less yields the empty string and is not cached, so that status is
            // looked up again next time.
            int id = DetectSettings.getTipsId(result);
            if (id > 0) {
                msg = context.getResources().getString(id);
                messageCache.put(result, msg);
            }
        }
        return msg;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.face2.FaceFrameProcessor#release()
     */
    @Override
    public void release() {
        super.release();
        if (resultHandler != null) {
            resultHandler.release();
        }
    }

    /**
     * A null config is ignored; the head angle values go to QualityChecker as its thresholds.
     */
    public void applyConfig(FaceConfig config) {
        if (config != null) {
            if (poseChecker != null) {
                poseChecker.setThresholds(config.getHeadPitchValue(),
                        config.getHeadYawValue(), config.getHeadRollValue());
            }
        }
    }

    /**
     * Carries one tracking result to processFrame for when the task submitted by handleFrame runs.
     */
    private class DetectTask implements Runnable {

        private final FaceTrackResult frameResult;

        public DetectTask(FaceTrackResult frameResult) {
            super();
            this.frameResult = frameResult;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            processFrame(frameResult);
        }

    }

    @Override
    protected void handleFrame(byte[] imageFrame) {
        // Tracks with the preview height first and width second, so previewRect must already be
        // set by startLiveness.
        FaceTrackResult frameResult = tracker.track(imageFrame, previewRect
                .height(), previewRect.width());
        submitTask(new DetectTask(frameResult));
    }

    @Override
    public void start() {
        // Restarts the total-timeout clock and re-enables frame processing.
        startTime = System.currentTimeMillis();
        enabled = true;
    }

    /**
     * Picks the entry of the liveness list that the quality checks allow for.
     */
    @Override
    public void setDetectMode(int detectMode) {
        // A null list, an empty list or an out-of-range index leaves the checker's liveness type
        // unchanged.
        if (livenessList != null && detectMode >= 0 && detectMode < livenessList.size()) {
            poseChecker.setLivenessType(livenessList.get(detectMode));
        }
    }

    @Override
    public void startLiveness(List<LivenessTypeEnum> livenessList, Rect previewRect, Rect detectRect,
                              ResultCallback resultCallback) {
        this.livenessList = livenessList;
        this.previewRect = previewRect;
        this.detectRect = detectRect;
        this.callback = resultCallback;
        // Selects the first liveness type in the list, if there is one.
        setDetectMode(0);
    }

    @Override
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    @Override
    public void onFrame(byte[] frame) {
        submitFrame(frame);
    }
}
