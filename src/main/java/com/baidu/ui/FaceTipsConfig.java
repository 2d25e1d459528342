/*
 * Registers in FaceConfig which sound and which on-screen tip go with each FaceStatusEnum state of
 * face detection and liveness checking. Each call binds one status to one resource id, and many
 * statuses share one id. Only some detection states get sounds: poor light, blur, occlusion,
 * head-angle and timeout states get text tips alone here.
 */
package com.baidu.ui;

import com.baidu.config.FaceConfig;
import com.baidu.ocr.ui.R;
import com.rpc.enumerate.FaceStatusEnum;

public class FaceTipsConfig {


    public static void registerTipResources() {
        // 提示音
        FaceConfig.setSoundId(FaceStatusEnum.Detect_NoFace, R.raw.detect_face_in);
        // A face partly outside the frame plays the same prompt sound as no face found.
        FaceConfig.setSoundId(FaceStatusEnum.Detect_FacePointOut, R.raw.detect_face_in);

        FaceConfig.setSoundId(FaceStatusEnum.Liveness_Eye, R.raw.liveness_eye);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_Mouth, R.raw.liveness_mouth);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_HeadUp, R.raw.liveness_head_up);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_HeadDown, R.raw.liveness_head_down);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_HeadLeft, R.raw.liveness_head_left);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_HeadRight, R.raw.liveness_head_right);
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_HeadLeftRight, R.raw.liveness_head_left_right);
        // Both liveness success and plain OK play face_good.
        FaceConfig.setSoundId(FaceStatusEnum.Liveness_OK, R.raw.face_good);
        FaceConfig.setSoundId(FaceStatusEnum.OK, R.raw.face_good);
        // Zoom-in plays phonenear and zoom-out plays phonefar.
        FaceConfig.setSoundId(FaceStatusEnum.Detect_FaceZoomIn, R.raw.phonenear);
        FaceConfig.setSoundId(FaceStatusEnum.Detect_FaceZoomOut, R.raw.phonefar);

        // 人脸检测
        FaceConfig.setTipsId(FaceStatusEnum.Detect_NoFace,R.string.detect_no_face);
        // Unlike the sounds, the tips tell apart no face found (detect_no_face) and a face partly
        // outside the frame (detect_face_in).
        FaceConfig.setTipsId(FaceStatusEnum.Detect_FacePointOut,R.string.detect_face_in);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_PoorIllumintion,R.string.detect_low_light);
        // A blurred image shows the detect_keep tip.
        FaceConfig.setTipsId(FaceStatusEnum.Detect_ImageBlured,R.string.detect_keep);
        // All seven occlusion states, the two eyes, nose, mouth, both contours and chin, share the
        // detect_occ_face tip.
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccLeftEye,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccRightEye,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccNose,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccMouth,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccLeftContour,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccRightContour,R.string.detect_occ_face);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_OccChin,R.string.detect_occ_face);
        // Each head-angle state maps to the opposite correction: past the upper limit shows
        // head_down, past the lower shows head_up, and left and right swap the same way.
        FaceConfig.setTipsId(FaceStatusEnum.Detect_PitchOutOfUpMaxRange,R.string.detect_head_down);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_PitchOutOfDownMaxRange,R.string.detect_head_up);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_PitchOutOfLeftMaxRange,R.string.detect_head_right);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_PitchOutOfRightMaxRange,R.string.detect_head_left);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_FaceZoomIn,R.string.detect_zoom_in);
        FaceConfig.setTipsId(FaceStatusEnum.Detect_FaceZoomOut,R.string.detect_zoom_out);

        // 活体检测
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_Eye,R.string.liveness_eye);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_Mouth,R.string.liveness_mouth);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_HeadUp,R.string.liveness_head_up);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_HeadDown,R.string.liveness_head_down);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_HeadLeft,R.string.liveness_head_left);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_HeadRight,R.string.liveness_head_right);
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_HeadLeftRight,R.string.liveness_head_left_right);
        // Both success states share the liveness_good tip.
        FaceConfig.setTipsId(FaceStatusEnum.Liveness_OK,R.string.liveness_good);
        FaceConfig.setTipsId(FaceStatusEnum.OK,R.string.liveness_good);

        // All three timeout errors share the detect_timeout tip.
        FaceConfig.setTipsId(FaceStatusEnum.Error_Timeout,R.string.detect_timeout);

        FaceConfig.setTipsId(FaceStatusEnum.Error_DetectTimeout,R.string.detect_timeout);
        FaceConfig.setTipsId(FaceStatusEnum.Error_LivenessTimeout,R.string.detect_timeout);

    }

}
