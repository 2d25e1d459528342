/*
 * Drives a LivenessDetector from Robolectric tests, using a FaceTracker whose track returns the
 * test's current face field, or null when none is set, and records each status the detector
 * reports as a "status message" line. setUp registers the tip resources, builds the detector and
 * starts an Eye action. Each test sets a face, pushes a blank frame through frame(), and compares
 * the newest recorded line. tearDown releases the detector and restores the two static timeouts
 * that the timeout test lowers, since DetectSettings outlives a single test.
 */
package com.baidu.face2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import com.baidu.config.DetectSettings;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.ui.FaceTipsConfig;
import com.rpc.enumerate.FaceStatusEnum;
import com.rpc.enumerate.LivenessTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The detector behind the licence, with a test engine that reports the face it is given. */
@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorTest {
    /**
     * Preview size in pixels. The detection box passed in start, (5,0)-(35,30), is a 30x30 square
     * inside this frame.
     */
    private static final int WIDTH = 40, HEIGHT = 30;
    private FaceInfo face;
    private final List<String> results = new ArrayList<>();
    private HashMap<String, String> images;
    private LivenessDetector detector;

    @Before
    public void setUp() {
        FaceTipsConfig.registerTipResources();
        detector = new LivenessDetector(RuntimeEnvironment.getApplication(), new FaceTracker(null) {
            @Override
            public FaceInfo[] track(int[] argb, int height, int width) {
                // A null face field means an empty result, which the detector reports as no face.
                return face == null ? null : new FaceInfo[]{face};
            }
        });
        start(LivenessTypeEnum.Eye);
    }

    @After
    public void tearDown() {
        detector.release();
        DetectSettings.totalTimeout = 60000;
        DetectSettings.stateTimeout = 10000;
    }

    private void start(LivenessTypeEnum type) {
        detector.startLiveness(Arrays.asList(type), new Rect(0, 0, WIDTH, HEIGHT), new Rect(5, 0, 35, 30),
                (status, message, params) -> {
                    results.add(status + " " + message);
                    // The image map from the most recent callback; okHandsOnTheBestImage reads
                    // bestImage0 from it.
                    images = params;
                });
        detector.start();
    }

    // a face of the given width and pitch, its 72 points at (x, y)
    private void face(int width, float pitch, int x, int y) {
        face = new FaceInfo();
        face.mWidth = width;
        face.headPose = new float[]{0, pitch, 0};
        // 144 ints hold 72 (x, y) pairs, and the loop puts every one at the same point.
        face.landmarks = new int[144];
        for (int i = 0; i < 144; i += 2) {
            face.landmarks[i] = x;
            face.landmarks[i + 1] = y;
        }
    }

    private String frame() {
        // 40 * 30 * 3 / 2 = 1800 bytes, one and a half bytes per pixel.
        detector.onFrame(new byte[WIDTH * HEIGHT * 3 / 2]);
        // The callback reaches results only after the main looper runs its posted tasks.
        shadowOf(Looper.getMainLooper()).idle();
        // Null until the first callback; otherwise the newest line.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    @Test
    public void faceQualityStatuses() {
        face(10, 0, 20, 15);
        assertEquals("Detect_FaceZoomIn 手机拿近一点", frame());
        face(31, 0, 20, 15);
        assertEquals("Detect_FaceZoomOut 手机拿远一点", frame());
        face(20, 12, 20, 15);
        assertEquals("Detect_PitchOutOfLeftMaxRange 请略微向右转头", frame());
        face(20, 0, 0, 0);
        assertEquals("Detect_FacePointOut 把脸移入框内", frame());
        // a status repeated within the tip interval is not handed on again
        frame();
        // Four distinct statuses were recorded, and the repeated fifth frame added none.
        assertEquals(4, results.size());
    }

    @Test
    public void okHandsOnTheBestImage() {
        // turning the head left is what HeadLeft asks for, so that pitch passes
        start(LivenessTypeEnum.HeadLeft);
        // Pitch 12 gave PitchOutOfLeftMaxRange under Eye, but here it yields OK.
        face(20, 12, 20, 15);
        assertEquals("OK 非常好", frame());
        assertFalse(images.get("bestImage0").isEmpty());
        frame();
        // The frame after OK adds no line, so only one callback ever arrived.
        assertEquals(1, results.size());
    }

    @Test
    public void timeouts() throws Exception {
        // A zero state timeout lets the 2 ms sleep push the next frame past it.
        DetectSettings.stateTimeout = 0;
        assertEquals("Detect_NoFace 未检测到人脸", frame());
        Thread.sleep(2);
        assertEquals("Error_DetectTimeout 检测超时", frame());

        // Restarting resets the state timer. A face too small to pass also ends in the state
        // timeout.
        start(LivenessTypeEnum.Eye);
        face(10, 0, 20, 15);
        frame();
        Thread.sleep(2);
        assertEquals("Error_DetectTimeout 检测超时", frame());

        // With totalTimeout at 1 ms, Error_Timeout is reported even though stateTimeout is still
        // 0.
        DetectSettings.totalTimeout = 1;
        start(LivenessTypeEnum.Eye);
        Thread.sleep(2);
        assertEquals("Error_Timeout 检测超时", frame());
    }
}
