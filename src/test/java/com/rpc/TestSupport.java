/*
 * Provides shared test helpers. startService builds an RpcServiceStub from a properties resource,
 * then points ApiConfig.statusUrl and the OCR, ID card and face URLs of the FaceSDKManager's
 * FaceConfig at it. waitFor polls a condition while idling the main looper, so callbacks posted
 * there can run. Lister records each IRPCLister callback as one string, and tests search these
 * strings by prefix with find.
 */
package com.rpc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.rpc.manager.FaceSDKManager;
import com.rpc.manager.IRPCLister;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import service.RpcServiceStub;

/** The service stand-in on loopback, a listener that writes down each callback, and waiting. */
public class TestSupport {
    public static final String APP_ID = "demo-app";
    public static final String APP_KEY = "demo-app-key";

    public static RpcServiceStub startService() throws Exception {
        // The returned stub must be stopped by the caller, as the tests do in tearDown.
        RpcServiceStub service = new RpcServiceStub(0, "stubs/service.properties");
        ApiConfig.statusUrl = service.url("/data/faceSDK/checkStatus");
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setOcrUrl(service.url("/data/faceSDK/ocr"));
        config.setIdcardUrl(service.url("/data/faceSDK/idCardAuth"));
        config.setFaceUrl(service.url("/data/faceSDK/faceMatch"));
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            Thread.sleep(10);
            // Each 10 ms pause is followed by running all tasks that are due on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each callback as "name first second". */
    public static class Lister implements IRPCLister {
        /**
         * Tests clear this list directly before each run.
         */
        public final List<String> calls = new ArrayList<>();
        public Map<String, String> pictures;

        /**
         * find and add share the Lister's lock, so a search never overlaps an add. It returns the
         * earliest call with the prefix, or null.
         */
        public synchronized String find(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            return null;
        }

        private synchronized void add(String call) {
            calls.add(call);
        }

        @Override public void onFail(String code, String msg) { add("onFail " + code + " " + msg); }
        @Override public void onVerifaction(String code, String msg) { add("onVerifaction " + code + " " + msg); }
        /**
         * Keeps the best-image map for tests and records only the name.
         */
        @Override public void onVerifiedPic(String name, Map<String, String> best) { pictures = best; add("onVerifiedPic " + name); }
        /**
         * Null arguments show up as the text "null", which is how IDCardFlowTest matches
         * "onIdcardMsg 1000 null null".
         */
        @Override public void onIdcardMsg(String id, String msg, String code) { add("onIdcardMsg " + id + " " + msg + " " + code); }
        /**
         * Only id and msg are recorded; code is left out of the string.
         */
        @Override public void onIdcardModifiedMsg(String id, String msg, String code) { add("onIdcardModifiedMsg " + id + " " + msg); }
        @Override public void onIdentityCardAuth(String msg, String status) { add("onIdentityCardAuth " + msg + " " + status); }
    }
}
