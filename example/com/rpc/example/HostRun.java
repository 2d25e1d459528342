package com.rpc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.config.DetectSettings;
import com.baidu.ocr.ui.R;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.rpc.manager.RPCSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import service.RpcServiceStub;

/**
 * Runs the example host under Robolectric: starts the service stand-in, opens HostActivity with the
 * SDK's permissions granted, feeds the liveness screen it opens with camera frames and prints what
 * the host receives and what the screen shows. README's run command starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        RpcServiceStub service = new RpcServiceStub(0, "stubs/service.properties");
        System.out.println("service stand-in at " + service.url(""));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted up front, as no user is there to answer a permission prompt.
            shadowOf(app).grantPermissions(RPCSDKManager.permissionsREAD);
            // service.url("") is the base that HostActivity appends its service paths to.
            Intent intent = new Intent(app, HostActivity.class).putExtra("serviceUrl", service.url(""))
                    .putExtra("appId", "demo-app").putExtra("appKey", "demo-app-key");
            // the SDK checks the ticket's signature against the second the reply comes in: with the
            // first screen's set-up done, the host starts early in one
            Robolectric.buildActivity(Activity.class).setup();
            // Waits until the wall clock is within the first 100 ms of a second. At 12.350 s it
            // sleeps until about 13.000 s.
            while (System.currentTimeMillis() % 1000 > 100) {
                Thread.sleep(5);
            }
            HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();

            Intent next = null;
            // Allows up to 500 tries 10 ms apart, about 5 s plus looper time, for the host to
            // start the next screen. Idling the main looper runs the callbacks posted meanwhile.
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(host).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("host started no screen");
                return;
            }
            System.out.println("host started " + next.getComponent().getClassName());

            // a short time limit, so the run shows the timeout tip soon
            DetectSettings.stateTimeout = 2000;
            FaceLivenessActivity screen = Robolectric.buildActivity(FaceLivenessActivity.class, next).setup().get();
            TextView tip = screen.findViewById(R.id.liveness_tip);
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            // An NV21 preview frame takes width × height × 3 / 2 bytes, so 640 × 480 gives 460800.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            String shown = "";
            // At most 30 frames 100 ms apart, about 3 s, which outlasts the 2 s limit. The loop
            // ends early once the tip equals the text compared, and only changes of the tip are
            // printed.
            for (int i = 0; i < 30 && !tip.getText().toString().equals("检测超时"); i++) {
                shadowOf(camera).invokePreviewCallback(frame);
                shadowOf(Looper.getMainLooper()).idle();
                if (!shown.equals(tip.getText().toString())) {
                    shown = tip.getText().toString();
                    System.out.println("screen shows: " + shown);
                }
                Thread.sleep(100);
            }
        } finally {
            // Runs on every way out, including the early return when no screen was started.
            service.stop();
            System.out.println("service stand-in stopped");
        }
    }
}
