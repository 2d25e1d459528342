/*
 * Takes an ID card photo and hands it on. It reads outputFilePath, contentType and Step from the
 * intent, opens camera 0 on each resume and releases it on pause. The button asks for the next
 * preview frame, which is converted from NV21 and written both to outputFilePath and through
 * ImageStorage. The ImageStorage path is recorded in ApiConfig as the front or back image, and the
 * matching details page opens as this screen finishes. The back key instead returns to the page
 * that Step names.
 */
package com.baidu.ocr.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baidu.config.ApiConfig;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.baidu.util.CameraUtils;
import com.baidu.util.ImageEncoder;
import com.baidu.view.BaseActivity2;
import com.baidu.view.IDCardActivity;
import com.baidu.view.IDCardBackActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the ID card photo named by contentType (IDCardFront or IDCardBack), keeps it, and opens the
 * page that shows it. Back returns to the page that Step names.
 */
@SuppressWarnings("deprecation") // camera APIs
public class CameraActivity extends BaseActivity2 implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private String outputFilePath;
    private String contentType;
    private String step;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        contentType = getIntent().getStringExtra("contentType");
        step = getIntent().getStringExtra("Step");
        surfaceHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened anew on each resume, because onPause releases the camera and clears the field.
        camera = CameraUtils.open(0, this);
        CameraUtils.startPreview(camera, surfaceHolder);
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Null marks the camera as released, so a second onPause skips the release.
            camera = null;
        }
        super.onPause();
    }

    // the photo is the next preview frame
    private void takePhoto() {
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // This camera is the callback's argument, not the field. Its preview size gives
                // the width and height that fromNv21 needs to find the luma and chroma planes in
                // data.
                Camera.Size size = camera.getParameters().getPreviewSize();
                savePhoto(ImageEncoder.fromNv21(data, size.width, size.height));
            }
        });
    }

    private void savePhoto(Bitmap photo) {
        // outputFilePath must have been passed in the intent. try-with-resources closes the
        // stream, and on an IOException the trace is printed while the flow still goes on to
        // ImageStorage and the next page.
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getLastSavedPath is read only after this save, so ApiConfig records the ImageStorage
        // copy's path, not outputFilePath.
        ImageStorage.saveBitmap(photo);
        Intent intent;
        // Any other contentType, null included, is taken as the front. Only the front sets
        // idCardImage, the photo the face match compares with the live image.
        if ("IDCardBack".equals(contentType)) {
            ApiConfig.backImagePath = ImageStorage.getLastSavedPath();
            intent = new Intent(this, IDCardBackActivity.class);
        } else {
            ApiConfig.frontImagePath = ImageStorage.getLastSavedPath();
            ApiConfig.idCardImage = photo;
            intent = new Intent(this, IDCardActivity.class);
        }
        startActivity(intent);
        // Finishing drops this screen, so the next page does not return to it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled. A null or unknown Step goes to IDCardActivity,
        // "back" goes to IDCardBackActivity, and "faceliveness" goes to the liveness screen.
        // Returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Class<?> page = IDCardActivity.class;
            if ("back".equals(step)) {
                page = IDCardBackActivity.class;
            } else if ("faceliveness".equals(step)) {
                page = FaceLivenessActivity.class;
            }
            startActivity(new Intent(this, page));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview on the same camera that onResume opened, now with the created holder.
        CameraUtils.startPreview(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
