/*
 * Holds one detected face's data, copied from a FaceInfo by loadFaceInfo, and answers questions
 * about it: head pose angles, liveness flags by index, and how many landmark points fall outside a
 * rectangle. Landmarks are a flat array of x,y pairs, and the static index tables split 72 points
 * into nine polylines that countOutsidePoints walks segment by segment. loadFaceInfo must run
 * first with non-null landmarks, or countOutsidePoints fails on landmarks.length. The yaw and
 * pitch getters store the last value they read, so when headPose is missing or too short they
 * return the previous value, or 0 before any read.
 */
package com.baidu.face;

import android.graphics.Rect;

import com.baidu.idl.facesdk.FaceInfo;

public class FaceDetectResult {
    private float pitch;
    private int[] isLive;
    private int centerY;
    private float confidence;
    private int centerX;
    private int width;
    public int[] landmarks;
    private float[] headPose;
    private float yaw;
    private int angle;
    private int faceId;
    /**
     * Must equal the number of index tables in countOutsidePoints and the length of groupSizes.
     */
    private static int groupCount = 9;
    private static int[] contourIndices;
    private static int[] leftEyebrowIndices;
    private static int[] rightEyebrowIndices;
    private static int[] leftEyeIndices;
    private static int[] rightEyeIndices;
    private static int[] noseIndices;
    private static int[] noseBridgeIndices;
    private static int[] mouthOuterIndices;
    private static int[] mouthInnerIndices;
    /**
     * Lengths of the nine index tables, in the order they are listed in countOutsidePoints; the
     * loop uses these rather than the arrays' own lengths.
     */
    private static int[] groupSizes;

    public FaceDetectResult() {
    }

    public int getFaceId() {
        return this.faceId;
    }

    // Counts the segment end points of each landmark group that lie outside the rect;
    // only the 144-value layout (72 x/y pairs) is checked.
    public int countOutsidePoints(Rect rect) {
        int outsideCount = 0;
        int landmarkCount = this.landmarks.length;
        if(landmarkCount == 144) {
            int[][] groups = new int[][]{contourIndices, leftEyebrowIndices, rightEyebrowIndices, leftEyeIndices, rightEyeIndices, noseIndices, noseBridgeIndices, mouthOuterIndices, mouthInnerIndices};
            float[] points = new float[4];

            for(int group = 0; group < groupCount; ++group) {
                // Each pair (i, i+1) is a segment, so inner points are checked twice. For example,
                // the 13-entry contour gives 12 segments and 24 checks. Indices that repeat across
                // groups, such as 58, are counted in each group.
                for(int i = 0; i < groupSizes[group] - 1; ++i) {
                    // Shifting left by one doubles the point index to reach its x value, and +1
                    // reaches y; point 13 reads landmarks[26] and landmarks[27].
                    points[0] = (float)this.landmarks[groups[group][i] << 1];
                    points[1] = (float)this.landmarks[(groups[group][i] << 1) + 1];
                    points[2] = (float)this.landmarks[groups[group][i + 1] << 1];
                    points[3] = (float)this.landmarks[(groups[group][i + 1] << 1) + 1];
                    // Rect.contains treats the right and bottom edges as outside.
                    if(!rect.contains((int) points[0], (int) points[1])) {
                        ++outsideCount;
                    }

                    if(!rect.contains((int) points[2], (int) points[3])) {
                        ++outsideCount;
                    }
                }
            }
        }

        return outsideCount;
    }

    public void loadFaceInfo(FaceInfo faceInfo) {
        this.width = faceInfo.mWidth;
        this.angle = faceInfo.mAngle;
        this.centerY = faceInfo.mCenter_y;
        this.centerX = faceInfo.mCenter_x;
        this.confidence = faceInfo.mConf;
        // Stores the same array references as faceInfo, so later writes to faceInfo's arrays show
        // through here.
        this.landmarks = faceInfo.landmarks;
        this.faceId = faceInfo.face_id;
        this.headPose = faceInfo.headPose;
        this.isLive = faceInfo.is_live;
    }

    /**
     * The liveness checks read flags only from an array of exactly 11 entries equal to 1; null or
     * any other length returns false.
     */
    public boolean isLiveIndex5Or6() {
        return this.isLive != null && this.isLive.length == 11 && (1 == this.isLive[5] || 1 == this.isLive[6]);
    }

    public boolean isLiveIndex6() {
        return this.isLive != null && this.isLive.length == 11 && 1 == this.isLive[6];
    }

    public boolean isLiveIndex5() {
        return this.isLive != null && this.isLive.length == 11 && 1 == this.isLive[5];
    }

    public boolean isLiveIndex0() {
        return this.isLive != null && this.isLive.length == 11 && 1 == this.isLive[0];
    }

    public boolean isLiveIndex3() {
        return this.isLive != null && this.isLive.length == 11 && 1 == this.isLive[3];
    }

    public int getWidth() {
        return this.width;
    }

    public float getYaw() {
        // headPose[0] is taken as yaw and headPose[1] as pitch.
        if(this.headPose != null && this.headPose.length > 0) {
            this.yaw = this.headPose[0];
        }

        return this.yaw;
    }

    public float getPitch() {
        if(this.headPose != null && this.headPose.length > 1) {
            this.pitch = this.headPose[1];
        }

        return this.pitch;
    }

    static {
        // Some tables repeat their first index to close a loop, such as 22 at the end of the right
        // eyebrow. The highest index, 71, gives 72 points, which is the 144-value layout
        // countOutsidePoints requires.
        contourIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        leftEyebrowIndices = new int[]{13, 14, 15, 16, 17, 18, 19, 20, 13, 21};
        rightEyebrowIndices = new int[]{22, 23, 24, 25, 26, 27, 28, 29, 22};
        leftEyeIndices = new int[]{30, 31, 32, 33, 34, 35, 36, 37, 30, 38};
        rightEyeIndices = new int[]{39, 40, 41, 42, 43, 44, 45, 46, 39};
        noseIndices = new int[]{47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 47};
        noseBridgeIndices = new int[]{51, 57, 52};
        mouthOuterIndices = new int[]{58, 59, 60, 61, 62, 63, 64, 65, 58};
        mouthInnerIndices = new int[]{58, 66, 67, 68, 62, 69, 70, 71, 58};
        groupSizes = new int[]{13, 10, 9, 10, 9, 11, 3, 9, 9};
    }
}
