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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.config.ApiConfig;
import com.baidu.ocr.ui.R;
import com.rpc.TestSupport;
import com.rpc.manager.FaceSDKManager;
import com.rpc.manager.RPCSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import service.RpcServiceStub;

/** The back page's OCR upload and the details page's certification, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IDCardFlowTest {
    private RpcServiceStub service;
    private final TestSupport.Lister lister = new TestSupport.Lister();

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        ApiConfig.appId = TestSupport.APP_ID;
        ApiConfig.appKey = TestSupport.APP_KEY;
        ApiConfig.rpcLister = lister;
        ApiConfig.frontImagePath = photo("front.jpg", Color.RED);
        ApiConfig.backImagePath = photo("back.jpg", Color.BLUE);
        ApiConfig.liveImage = bitmap(Color.GRAY);
        ApiConfig.idCardImage = bitmap(Color.DKGRAY);
    }

    @After
    public void tearDown() {
        service.stop();
        RPCSDKManager.getInstance().setModifiedIdcardMsg(false, false, false);
    }

    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private Intent ocr() throws Exception {
        lister.calls.clear();
        IDCardBackActivity page = Robolectric.buildActivity(IDCardBackActivity.class).setup().get();
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rpc_sdk_loading).getVisibility());
        TestSupport.waitFor(() -> lister.find("onIdcardMsg") != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private IDCardDetailsActivity details() throws Exception {
        return Robolectric.buildActivity(IDCardDetailsActivity.class, ocr()).setup().get();
    }

    private void certify(IDCardDetailsActivity page) {
        page.findViewById(R.id.btn_certification).performClick();
    }

    @Test
    public void ocrOfBothSidesOpensTheDetails() throws Exception {
        Intent details = ocr();
        assertTrue(lister.find("onIdcardMsg 1000 {").contains("\"cardNum\":\"11010519491231002X\""));
        assertEquals(IDCardDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("rpc_sdk_idcard_front").contains("张三"));
        assertTrue(details.getStringExtra("rpc_sdk_idcard_back").contains("北京市公安局朝阳分局"));
    }

    @Test
    public void rejectedSidesAreReported() throws Exception {
        FaceSDKManager.getInstance().getFaceConfig().setOcrUrl(service.url("/data/faceSDK/none"));
        Intent details = ocr();
        assertTrue(lister.find("onFail 1005 ").contains("100404"));
        assertTrue(lister.find("onFail 1006 ").contains("100404"));
        assertNull(details.getStringExtra("rpc_sdk_idcard_back"));
        IDCardDetailsActivity page = Robolectric.buildActivity(IDCardDetailsActivity.class, details).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.idcard_details_fail).getVisibility());
        assertFalse(page.findViewById(R.id.btn_certification).isEnabled());
    }

    @Test
    public void certification() throws Exception {
        RPCSDKManager.getInstance().setModifiedIdcardMsg(true, false, false);
        IDCardDetailsActivity page = details();
        assertTrue(page.findViewById(R.id.identify_name).isFocusable());
        assertFalse(page.findViewById(R.id.identify_address).isFocusable());
        assertFalse(page.findViewById(R.id.identify_idcard).isFocusable());
        assertEquals("张三", ((EditText) page.findViewById(R.id.identify_name)).getText().toString());
        assertEquals("1949.12.31", ((TextView) page.findViewById(R.id.identify_birth)).getText().toString());
        assertEquals("2020.01.01 - 2040.01.01",
                ((TextView) page.findViewById(R.id.identify_validity_period)).getText().toString());
        certify(page);
        TestSupport.waitFor(() -> page.findViewById(R.id.rpc_sdk_loading).getVisibility() == View.GONE);
        assertNotNull(lister.find("onVerifiedPic 1000"));
        String score = lister.find("onVerifaction 1000 ").substring("onVerifaction 1000 ".length());
        assertTrue(score, Double.parseDouble(score) > 0 && Double.parseDouble(score) < 100);
        assertTrue(lister.find("onIdentityCardAuth 1000 ").contains("match"));
    }

    @Test
    public void certificationStopsOnABadField() throws Exception {
        IDCardDetailsActivity page = details();
        ((EditText) page.findViewById(R.id.identify_name)).setText("");
        certify(page);
        assertEquals("姓名不能为空，请重新拍摄", ShadowToast.getTextOfLatestToast());

        page = details();
        ((EditText) page.findViewById(R.id.identify_idcard)).setText("1101051949");
        certify(page);
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());

        Intent expired = ocr().putExtra("rpc_sdk_idcard_back", "{\"data\":{\"issuingAuthority\":\"x\","
                + "\"issuingDate\":\"20200101\",\"expiryDate\":\"20100101\"}}");
        certify(Robolectric.buildActivity(IDCardDetailsActivity.class, expired).setup().get());
        assertEquals("有效期限有误，请重新拍摄", ShadowToast.getTextOfLatestToast());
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
        assertTrue(lister.find("onIdcardModifiedMsg 1000 ").contains("\"name\":\"王五\""));
    }
}
