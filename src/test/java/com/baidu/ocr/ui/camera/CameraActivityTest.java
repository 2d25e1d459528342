/*
 * Tests the ID card camera screen. Each test launches it with an intent holding the output path,
 * contentType and Step. takePhoto presses the shutter and then feeds a grey preview frame through
 * the shadow camera. After that the screen writes the photo, stores its path and bitmap in
 * ApiConfig, and starts the page for that card side. A table test checks where the back key leads
 * for each Step. The last test follows on into IDCardActivity to check that the photo is shown and
 * where each button leads.
 */
package com.baidu.ocr.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.config.ApiConfig;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.baidu.view.IDCardActivity;
import com.baidu.view.IDCardBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The ID card photo screen, and the front page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Every open in a test writes to this single file, so its length shows whether a photo was
     * saved.
     */
    private final File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");

    private CameraActivity open(String contentType, String step) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("outputFilePath", output.getAbsolutePath())
                .putExtra("contentType", contentType).putExtra("Step", step);
        // setup() takes the activity through create, start and resume, so its camera is open
        // before takePhoto.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private static String next(Activity activity) {
        // If nothing was started, getNextStartedActivity returns null and this line throws instead
        // of returning a name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void takePhoto(CameraActivity activity) {
        // The shutter is pressed before the frame is delivered. The frame then goes to whatever
        // preview callback the activity has set on its camera.
        activity.findViewById(R.id.btn_take_photo).performClick();
        // The activity keeps its camera in a private field, so the test reads it by reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized from the camera's own preview size at one and a half bytes per pixel,
        // so it matches what the activity expects.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The same non-zero value fills every byte, so the frame is not all zeros.
        java.util.Arrays.fill(frame, (byte) 120);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void photoOfEachSideOpensItsPage() {
        CameraActivity front = open("IDCardFront", "front");
        takePhoto(front);
        assertEquals(IDCardActivity.class.getName(), next(front));
        assertTrue(front.isFinishing());
        assertTrue(output.length() > 0);
        assertEquals(ImageStorage.getLastSavedPath(), ApiConfig.frontImagePath);
        assertNotNull(ApiConfig.idCardImage);

        CameraActivity back = open("IDCardBack", "back");
        takePhoto(back);
        assertEquals(IDCardBackActivity.class.getName(), next(back));
        assertEquals(ImageStorage.getLastSavedPath(), ApiConfig.backImagePath);
    }

    @Test
    public void backKeyFollowsTheStep() {
        // Each row pairs a Step with the page the back key should open. "front" and "goback" both
        // lead to IDCardActivity.
        String[][] steps = {{"front", IDCardActivity.class.getName()}, {"goback", IDCardActivity.class.getName()},
                {"back", IDCardBackActivity.class.getName()}, {"faceliveness", FaceLivenessActivity.class.getName()}};
        for (String[] step : steps) {
            CameraActivity activity = open("IDCardFront", step[0]);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(step[1], next(activity));
        }
    }

    @Test
    public void frontPageShowsThePhotoAndWaitsForTheLicence() {
        CameraActivity camera = open("IDCardFront", "front");
        takePhoto(camera);
        assertEquals(IDCardActivity.class.getName(), next(camera));
        // IDCardActivity loads its picture from this path, so it must point at the file just
        // written.
        ApiConfig.frontImagePath = output.getAbsolutePath();
        IDCardActivity page = Robolectric.buildActivity(IDCardActivity.class).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.idcard_front)).getDrawable()).getBitmap());

        // retake and next ask for the OCR licence, which the stand-in refuses
        page.findViewById(R.id.id_card_front_button_native).performClick();
        page.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        // btn_previous and the back key both return to the liveness screen.
        page.findViewById(R.id.btn_previous).performClick();
        assertEquals(FaceLivenessActivity.class.getName(), next(page));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(FaceLivenessActivity.class.getName(), next(page));
    }
}
