/*
 * Tests the face liveness screen, built through a controller when each test instance is created.
 * frame() pushes a zero-filled preview frame of the camera's preview size through the shadow
 * camera, then idles the main looper so the tip TextView shows the result. One test checks the
 * no-face and timeout tips, and then that destroying the screen releases the camera. The other
 * calls onResult with OK directly.
 */
package com.baidu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.config.ApiConfig;
import com.baidu.config.DetectSettings;
import com.baidu.ocr.ui.R;
import com.baidu.util.ImageEncoder;
import com.rpc.enumerate.FaceStatusEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity, already
     * through create, start and resume.
     */
    private final ActivityController<FaceLivenessActivity> controller =
            Robolectric.buildActivity(FaceLivenessActivity.class).setup();
    private final FaceLivenessActivity activity = controller.get();
    private final TextView tip = activity.findViewById(R.id.liveness_tip);

    @After
    public void tearDown() {
        // Restores the shared static that the first test sets to 0.
        DetectSettings.stateTimeout = 10000;
    }

    private void frame() {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesFromTheCameraShowTheTips() throws Exception {
        // the stand-in engine has no licence: it finds no face
        frame();
        assertEquals("未检测到人脸", tip.getText().toString());
        // With the state timeout at 0, the 2 ms sleep makes the frame after it report a timeout.
        DetectSettings.stateTimeout = 0;
        frame();
        Thread.sleep(2);
        frame();
        assertEquals("检测超时", tip.getText().toString());

        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // Pausing, stopping and destroying the screen must release the camera.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void okKeepsTheBestImages() {
        HashMap<String, String> images = new HashMap<>();
        // An 8x8 bitmap encoded at quality 80 stands for the best image.
        images.put("bestImage0", ImageEncoder.encode(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 80));
        activity.onResult(FaceStatusEnum.OK, "非常好", images);
        // assertSame shows the same map object is stored, not a copy of it.
        assertSame(images, ApiConfig.verifiedPicData);
        assertNotNull(ApiConfig.liveImage);
        // After OK, the camera field is cleared.
        assertNull(ReflectionHelpers.getField(activity, "camera"));
        // the OCR licence is refused: the ID card photo does not open
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
