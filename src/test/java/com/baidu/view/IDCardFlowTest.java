/*
 * Runs the back page's OCR upload and the details page's certification against an RpcServiceStub
 * that TestSupport starts on loopback. setUp fills ApiConfig with the test credentials and a
 * recording Lister, plus two JPEG photos and two bitmaps in distinct colours. ocr() opens the back
 * page, presses next, waits until onIdcardMsg is recorded, and returns the intent the page
 * started; details() opens the details page from that intent. The tests check the callbacks and
 * extras on success, on rejected or unreadable replies, and on bad fields. tearDown stops the stub
 * and clears the modified-message flags that some tests set on the RPCSDKManager singleton.
 */
package com.baidu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.config.ApiConfig;
import com.baidu.ocr.ui.R;
import com.rpc.TestSupport;
import com.rpc.manager.FaceSDKManager;
import com.rpc.manager.RPCSDKManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import service.RpcServiceStub;

/** The back page's OCR upload and the details page's certification, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IDCardFlowTest {
    /**
     * Started afresh for each test, and its URLs are wired into the config by
     * TestSupport.startService.
     */
    private RpcServiceStub service;
    /**
     * Every callback is recorded here. ocr() clears it, so each find only sees calls from the
     * latest upload.
     */
    private final TestSupport.Lister lister = new TestSupport.Lister();

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        ApiConfig.appId = TestSupport.APP_ID;
        ApiConfig.appKey = TestSupport.APP_KEY;
        ApiConfig.rpcLister = lister;
        // The two sides use different colours, so the two uploaded files differ.
        ApiConfig.frontImagePath = photo("front.jpg", Color.RED);
        ApiConfig.backImagePath = photo("back.jpg", Color.BLUE);
        ApiConfig.liveImage = bitmap(Color.GRAY);
        ApiConfig.idCardImage = bitmap(Color.DKGRAY);
    }

    @After
    public void tearDown() {
        service.stop();
        // RPCSDKManager is a single instance, so flags set by certification tests would carry into
        // later tests without this reset.
        RPCSDKManager.getInstance().setModifiedIdcardMsg(false, false, false);
    }

    private static Bitmap bitmap(int color) {
        // A 32x20 bitmap filled with a single colour.
        Bitmap bitmap = Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // try-with-resources closes the stream before the path is handed out, so the JPEG is
        // complete on disk.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private Intent ocr() throws Exception {
        lister.calls.clear();
        IDCardBackActivity page = Robolectric.buildActivity(IDCardBackActivity.class).setup().get();
        page.findViewById(R.id.btn_next).performClick();
        // The loading view shows straight after the click, before any reply has come in.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rpc_sdk_loading).getVisibility());
        // The replies arrive asynchronously. waitFor idles the main looper between polls, so
        // callbacks posted there can run.
        TestSupport.waitFor(() -> lister.find("onIdcardMsg") != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private IDCardDetailsActivity details() throws Exception {
        // The details page is opened with the exact intent the back page started.
        return Robolectric.buildActivity(IDCardDetailsActivity.class, ocr()).setup().get();
    }

    private void certify(IDCardDetailsActivity page) {
        page.findViewById(R.id.btn_certification).performClick();
    }

    @Test
    public void ocrOfBothSidesOpensTheDetails() throws Exception {
        Intent details = ocr();
        // The first recorded onIdcardMsg with code 1000 carries the stub's JSON, which includes
        // the card number.
        assertTrue(lister.find("onIdcardMsg 1000 {").contains("\"cardNum\":\"11010519491231002X\""));
        assertEquals(IDCardDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The front side's OCR result goes to the details page as an extra.
        assertTrue(details.getStringExtra("rpc_sdk_idcard_front").contains("张三"));
        assertTrue(details.getStringExtra("rpc_sdk_idcard_back").contains("北京市公安局朝阳分局"));
    }

    @Test
    public void leavingAndResubmitting() throws Exception {
        // The controller is kept so the page can be paused and resumed while requests are in
        // flight.
        ActivityController<IDCardBackActivity> controller = Robolectric.buildActivity(IDCardBackActivity.class).setup();
        IDCardBackActivity page = controller.get();
        page.findViewById(R.id.btn_next).performClick();
        // the page is left and shown again when one of the two replies is in
        for (int i = 0; i < 1000 && !ReflectionHelpers.<Boolean>getField(page, "backDone")
                && !ReflectionHelpers.<Boolean>getField(page, "frontDone"); i++) {
            // Polls at most 1000 times, 10 ms apart, running one main-looper task each time, and
            // stops once either side's flag is set.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The page is paused and resumed while only part of the replies are in. The wait on the
        // next line confirms the full message still arrives.
        controller.pause().resume();
        TestSupport.waitFor(() -> lister.find("onIdcardMsg 1000 {") != null);

        // back from the details, a second try that OCR rejects hands on none of the first replies
        controller.pause().resume();
        lister.calls.clear();
        // Pointing OCR at the /none path makes the stub reject the second try.
        FaceSDKManager.getInstance().getFaceConfig().setOcrUrl(service.url("/data/faceSDK/none"));
        page.findViewById(R.id.btn_next).performClick();
        TestSupport.waitFor(() -> lister.find("onIdcardMsg") != null);
        // Both msg and code are null, so nothing from the first successful upload is reused.
        assertEquals("onIdcardMsg 1000 null null", lister.find("onIdcardMsg"));
    }

    @Test
    public void rejectedSidesAreReported() throws Exception {
        // With OCR sent to /none, both sides fail. Each failure is reported as a separate onFail
        // whose message contains 100404.
        FaceSDKManager.getInstance().getFaceConfig().setOcrUrl(service.url("/data/faceSDK/none"));
        Intent details = ocr();
        assertTrue(lister.find("onFail 1005 ").contains("100404"));
        assertTrue(lister.find("onFail 1006 ").contains("100404"));
        // The rejected back side leaves no extra on the intent.
        assertNull(details.getStringExtra("rpc_sdk_idcard_back"));
        IDCardDetailsActivity page = Robolectric.buildActivity(IDCardDetailsActivity.class, details).setup().get();
        // The details page shows its failure view and disables certification.
        assertEquals(View.VISIBLE, page.findViewById(R.id.idcard_details_fail).getVisibility());
        assertFalse(page.findViewById(R.id.btn_certification).isEnabled());
    }

    @Test
    public void certification() throws Exception {
        // The flags (true, false, false) leave only the name field editable, as the focusable
        // checks below show.
        RPCSDKManager.getInstance().setModifiedIdcardMsg(true, false, false);
        Intent intent = ocr();
        IDCardDetailsActivity page = Robolectric.buildActivity(IDCardDetailsActivity.class, intent).setup().get();
        assertTrue(page.findViewById(R.id.identify_name).isFocusable());
        assertFalse(page.findViewById(R.id.identify_address).isFocusable());
        assertFalse(page.findViewById(R.id.identify_idcard).isFocusable());
        assertEquals("张三", ((EditText) page.findViewById(R.id.identify_name)).getText().toString());
        // The birth date is shown with dots between year, month and day.
        assertEquals("1949.12.31", ((TextView) page.findViewById(R.id.identify_birth)).getText().toString());
        assertEquals("2020.01.01 - 2040.01.01",
                ((TextView) page.findViewById(R.id.identify_validity_period)).getText().toString());
        certify(page);
        TestSupport.waitFor(() -> page.findViewById(R.id.rpc_sdk_loading).getVisibility() == View.GONE);
        assertNotNull(lister.find("onVerifiedPic 1000"));
        // The text after the "onVerifaction 1000 " prefix must parse as a number strictly between
        // 0 and 100.
        String score = lister.find("onVerifaction 1000 ").substring("onVerifaction 1000 ".length());
        assertTrue(score, Double.parseDouble(score) > 0 && Double.parseDouble(score) < 100);
        assertTrue(lister.find("onIdentityCardAuth 1000 ").contains("match"));
        // No log line may contain the card number in the idNum= form.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("idNum=11010519491231002X"));
        }

        // a host that set no listener
        ApiConfig.rpcLister = null;
        // Reuses the same intent. The wait below shows certification finishes and hides the
        // loading view even with no listener set.
        IDCardDetailsActivity quiet = Robolectric.buildActivity(IDCardDetailsActivity.class, intent).setup().get();
        certify(quiet);
        TestSupport.waitFor(() -> quiet.findViewById(R.id.rpc_sdk_loading).getVisibility() == View.GONE);
    }

    @Test
    public void certificationStopsOnABadField() throws Exception {
        IDCardDetailsActivity page = details();
        ((EditText) page.findViewById(R.id.identify_name)).setText("");
        // An empty name stops certification with a toast.
        certify(page);
        assertEquals("姓名不能为空，请重新拍摄", ShadowToast.getTextOfLatestToast());

        page = details();
        ((EditText) page.findViewById(R.id.identify_idcard)).setText("1101051949");
        // A 10-digit card number is rejected before any request is made.
        certify(page);
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());

        // Here the expiry date is earlier than the issuing date, which triggers the
        // validity-period toast.
        Intent expired = ocr().putExtra("rpc_sdk_idcard_back", "{\"data\":{\"issuingAuthority\":\"x\","
                + "\"issuingDate\":\"20200101\",\"expiryDate\":\"20100101\"}}");
        certify(Robolectric.buildActivity(IDCardDetailsActivity.class, expired).setup().get());
        assertEquals("有效期限有误，请重新拍摄", ShadowToast.getTextOfLatestToast());
        // None of the three bad inputs reached onVerifiedPic.
        assertNull(lister.find("onVerifiedPic"));
    }

    @Test
    public void rejectedChecksAreReported() throws Exception {
        RPCSDKManager.getInstance().setModifiedIdcardMsg(true, false, false);
        IDCardDetailsActivity page = details();
        ((EditText) page.findViewById(R.id.identify_name)).setText("王五");
        FaceSDKManager.getInstance().getFaceConfig().setFaceUrl(service.url("/data/faceSDK/none"));
        certify(page);
        TestSupport.waitFor(() -> lister.find("onFail 1008") != null && lister.find("onFail 1007") != null);
        // The name edited on the page is reported back in the modified message.
        assertTrue(lister.find("onIdcardModifiedMsg 1000 ").contains("\"name\":\"王五\""));

        // replies that are not JSON
        HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every path with status 200 and the 4-byte body "busy", which matches the
        // declared length.
        unreadable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        unreadable.start();
        // The port the system bound for port 0 is read back to build the URL.
        String url = "http://127.0.0.1:" + unreadable.getAddress().getPort() + "/";
        FaceSDKManager.getInstance().getFaceConfig().setFaceUrl(url);
        FaceSDKManager.getInstance().getFaceConfig().setIdcardUrl(url);
        certify(details());
        // For each of the two checks, the raw non-JSON body is passed on as the onFail message.
        TestSupport.waitFor(() -> lister.find("onFail 1008 busy") != null && lister.find("onFail 1007 busy") != null);
        // A delay of 0 stops the server at once.
        unreadable.stop(0);
    }
}
