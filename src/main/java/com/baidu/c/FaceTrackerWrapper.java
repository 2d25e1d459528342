package com.baidu.c;

import android.graphics.Bitmap;

import com.baidu.face.FaceDetectResult;
import com.baidu.face.FaceTrackResult;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.util.ImageEncoder;
import com.rpc.enumerate.FaceStatusEnum;

import java.util.ArrayList;

/**
 * Runs preview frames through the face engine and keeps the last frame a face was found in.
 */
public class FaceTrackerWrapper {
    private final FaceTracker faceTracker;
    private Bitmap bestFrame;

    public FaceTrackerWrapper(FaceTracker faceTracker) {
        this.faceTracker = faceTracker;
    }

    /**
     * The status is OK when the engine finds a face, Detect_NoFace otherwise.
     */
    public FaceTrackResult track(byte[] frame, int height, int width) {
        // The frame must hold width × height × 3 / 2 bytes. This method takes height before width,
        // while fromNv21 takes width first.
        Bitmap bitmap = ImageEncoder.fromNv21(frame, width, height);
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Without an engine, every frame reports no face.
        FaceInfo[] infos = faceTracker == null ? null : faceTracker.track(argb, height, width);

        FaceTrackResult result = new FaceTrackResult();
        result.setTimestamp(System.currentTimeMillis());
        if (infos == null || infos.length == 0) {
            result.setLivenessType(FaceStatusEnum.Detect_NoFace);
            return result;
        }
        FaceDetectResult[] faces = new FaceDetectResult[infos.length];
        for (int i = 0; i < infos.length; i++) {
            faces[i] = new FaceDetectResult();
            faces[i].loadFaceInfo(infos[i]);
        }
        result.setFaces(faces);
        result.setLivenessType(FaceStatusEnum.OK);
        // Kept only when a face is found, so a later frame without one leaves the last match in
        // place.
        bestFrame = bitmap;
        return result;
    }

    /**
     * Base64 JPEGs of the frames a face was found in; empty while there is none.
     */
    public ArrayList<String> getBestImages() {
        // Holds at most one image, at JPEG quality 80.
        ArrayList<String> images = new ArrayList<>();
        if (bestFrame != null) {
            images.add(ImageEncoder.encode(bestFrame, 80));
        }
        return images;
    }

    public void release() {
        if (faceTracker != null) {
            faceTracker.release();
        }
    }
}
