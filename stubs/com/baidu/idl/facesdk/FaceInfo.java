// Stand-in for the face engine's result type (com.baidu.idl.facesdk); the engine itself can't be had.
package com.baidu.idl.facesdk;

/**
 * One face the engine found: box, confidence, 72 landmark points as x/y pairs, head pose and
 * liveness flags.
 */
public class FaceInfo {
    public int mWidth;
    public int mAngle;
    public int mCenter_y;
    public int mCenter_x;
    public float mConf;
    public int[] landmarks;
    public int face_id;
    public float[] headPose;
    public int[] is_live;
}
