/*
 * Holds the per-instance detection thresholds, the liveness action list and the three service
 * URLs, plus two static maps from status to tip and sound resource ids. The static maps belong to
 * the class, not to an instance, so replacing the instance through FaceSDKManager.setFaceConfig
 * leaves registered tips and sounds in place. FaceLivenessActivity reads the action list and the
 * random flag when it opens the camera.
 */
package com.baidu.config;

import com.rpc.enumerate.FaceStatusEnum;
import com.rpc.enumerate.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Face detection settings and the service URLs the host points the SDK at; an empty URL means
 * ApiConfig's default.
 */
public class FaceConfig {
    /**
     * Package-private, read through DetectSettings.getTipsId, which turns a status with no entry
     * into 0.
     */
    static final Map<FaceStatusEnum, Integer> tipsIds = new HashMap<>();
    /**
     * Read by ResultHandler, which plays a sound only for statuses that have an entry here.
     */
    public static final Map<FaceStatusEnum, Integer> soundIds = new HashMap<>();

    /**
     * Starts empty. The setter keeps the caller's list object rather than a copy, so later changes
     * the caller makes show up here. FaceLivenessActivity copies it before shuffling, so the
     * stored order is never changed by the shuffle.
     */
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private boolean livenessRandom;
    private float blurnessValue;
    private float brightnessValue;
    private int cropFaceValue;
    /**
     * Pitch, roll and yaw start at 10. The other numeric fields start at Java's zero and the flags
     * at false until a setter runs.
     */
    private int headPitchValue = 10;
    private int headRollValue = 10;
    private int headYawValue = 10;
    private int minFaceSize;
    private float notFaceValue;
    private float occlusionValue;
    private boolean checkFaceQuality;
    private int faceDecodeNumberOfThreads;
    /**
     * Empty means unset; HostActivity fills all three from its serviceUrl.
     */
    private String idcardUrl = "";
    private String faceUrl = "";
    private String ocrUrl = "";

    /**
     * HashMap.put replaces any earlier id for the same status, so the last call for a status wins.
     */
    public static void setSoundId(FaceStatusEnum status, int resId) {
        soundIds.put(status, resId);
    }

    public static void setTipsId(FaceStatusEnum status, int resId) {
        tipsIds.put(status, resId);
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    /**
     * When true, FaceLivenessActivity shuffles its copy of the list on every camera open, so the
     * action order can differ from one resume to the next.
     */
    public boolean isLivenessRandom() {
        return livenessRandom;
    }

    public void setLivenessRandom(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public void setBlurnessValue(float blurnessValue) {
        this.blurnessValue = blurnessValue;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public void setCropFaceValue(int cropFaceValue) {
        this.cropFaceValue = cropFaceValue;
    }

    public int getHeadPitchValue() {
        return headPitchValue;
    }

    public void setHeadPitchValue(int headPitchValue) {
        this.headPitchValue = headPitchValue;
    }

    public int getHeadRollValue() {
        return headRollValue;
    }

    public void setHeadRollValue(int headRollValue) {
        this.headRollValue = headRollValue;
    }

    public int getHeadYawValue() {
        return headYawValue;
    }

    public void setHeadYawValue(int headYawValue) {
        this.headYawValue = headYawValue;
    }

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public void setNotFaceValue(float notFaceValue) {
        this.notFaceValue = notFaceValue;
    }

    public void setOcclusionValue(float occlusionValue) {
        this.occlusionValue = occlusionValue;
    }

    public void setCheckFaceQuality(boolean checkFaceQuality) {
        this.checkFaceQuality = checkFaceQuality;
    }

    public void setFaceDecodeNumberOfThreads(int faceDecodeNumberOfThreads) {
        this.faceDecodeNumberOfThreads = faceDecodeNumberOfThreads;
    }

    public String getIdcardUrl() {
        return idcardUrl;
    }

    public void setIdcardUrl(String idcardUrl) {
        this.idcardUrl = idcardUrl;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getOcrUrl() {
        return ocrUrl;
    }

    public void setOcrUrl(String ocrUrl) {
        this.ocrUrl = ocrUrl;
    }
}
