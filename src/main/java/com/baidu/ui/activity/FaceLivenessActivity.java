/*
 * Runs the liveness step. On create it builds a face2 LivenessDetector with a fresh face tracker
 * and applies the shared FaceConfig. Each resume opens the front camera, starts liveness with the
 * configured actions and a centred square detection area, and feeds every preview frame to the
 * detector. Each result's message becomes the tip. An OK result carrying bestImage0 stores the
 * images in ApiConfig, closes the camera, and, once the OCR token is ready, opens CameraActivity
 * for the ID card front. Pause closes the camera; destroy also releases the detector.
 */
package com.baidu.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.baidu.listener.LivenessDetector;
import com.baidu.listener.ResultCallback;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ui.FaceTipsConfig;
import com.baidu.util.CameraUtils;
import com.baidu.view.BaseActivity2;
import com.rpc.enumerate.FaceStatusEnum;
import com.rpc.enumerate.LivenessTypeEnum;
import com.rpc.manager.FaceSDKManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * First step of the flow: the front camera's frames go through the liveness detector, and each tip
 * it reports is shown. Once the face passes, the best images are kept and the ID card front photo
 * follows.
 */
@SuppressWarnings("deprecation") // camera APIs
public class FaceLivenessActivity extends BaseActivity2 implements SurfaceHolder.Callback,
        Camera.PreviewCallback, ResultCallback {

    private TextView tipView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * The concrete type is kept for applyConfig and release; everything else goes through the
     * interface field.
     */
    private com.baidu.face2.LivenessDetector faceDetector;
    // the same detector, driven through its interface
    private LivenessDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_liveness);
        tipView = (TextView) findViewById(R.id.liveness_tip);
        surfaceHolder = ((SurfaceView) findViewById(R.id.liveness_preview)).getHolder();
        surfaceHolder.addCallback(this);
        FaceTipsConfig.registerTipResources();
        // getFaceTracker builds a new tracker on every call, so each creation of this screen gets
        // its own engine.
        faceDetector = new com.baidu.face2.LivenessDetector(this,
                FaceSDKManager.getInstance().getFaceTracker(this));
        faceDetector.applyConfig(FaceSDKManager.getInstance().getFaceConfig());
        detector = faceDetector;
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        // Released only here, since onCreate builds the detector once and each resume reuses it.
        faceDetector.release();
        super.onDestroy();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no front camera is found. With several front cameras, the loop keeps the
        // last one.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        camera = CameraUtils.open(cameraId, this);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // the face has to lie in the centred square of the frame
        int side = Math.min(size.width, size.height);
        // A 640x480 preview gives side 480 and the rect (80, 0, 560, 480); a 480x640 preview gives
        // (0, 80, 480, 560).
        Rect detectRect = new Rect((size.width - side) / 2, (size.height - side) / 2,
                (size.width + side) / 2, (size.height + side) / 2);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // Copied so the shuffle below reorders only this run's list, not the config's.
        List<LivenessTypeEnum> livenessList = new ArrayList<>(config.getLivenessTypeList());
        if (config.isLivenessRandom()) {
            Collections.shuffle(livenessList);
        }
        detector.startLiveness(livenessList, new Rect(0, 0, size.width, size.height), detectRect, this);
        detector.setSoundEnabled(true);
        // Started before the preview callback is set, so the first frame reaches a detector that
        // is already running.
        detector.start();
        camera.setPreviewCallback(this);
        CameraUtils.startPreview(camera, surfaceHolder);
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no further frames are handed to the detector while
            // the camera stops and is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        detector.onFrame(data);
    }

    @Override
    public void onResult(FaceStatusEnum status, String message, HashMap<String, String> params) {
        // The message is shown for every status, not only OK.
        tipView.setText(message);
        // Only an OK result with bestImage0 moves the flow on; other OK results just update the
        // tip. ApiConfig keeps this same map object, not a copy.
        if (status == FaceStatusEnum.OK && params != null && params.containsKey("bestImage0")) {
            ApiConfig.verifiedPicData = params;
            // The MIME decoder ignores line separators in the Base64 text.
            byte[] jpeg = Base64.getMimeDecoder().decode(params.get("bestImage0"));
            ApiConfig.liveImage = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // Closed before leaving, so no further frames reach the detector during the OCR token
            // request.
            closeCamera();
            captureIdCardFront();
        }
    }

    // as the details page's retake: the OCR token first, then the ID card front photo
    private void captureIdCardFront() {
        // On error the trace is printed and nothing else happens, with the camera already closed.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Intent intent = new Intent(FaceLivenessActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath", ImageStorage.getPicFile(getApplication()).getAbsolutePath());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("nativeEnableManual", true);
                intent.putExtra("contentType", "IDCardFront");
                // "faceliveness" makes CameraActivity's back key return to this screen, and
                // "IDCardFront" sends its photo down the front branch.
                intent.putExtra("Step", "faceliveness");
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview on the camera opened in onResume, now with the created surface.
        CameraUtils.startPreview(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
