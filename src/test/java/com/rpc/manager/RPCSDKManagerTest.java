/*
 * Tests the RPCSDKManager singleton. setUp starts the stub, empties the liveness types and calls
 * init with the test credentials; tearDown stops the stub and calls cleanData. A shared
 * TikerCallBack stores either ("ok", ticket) or (code, msg) in result. The tests check init
 * defaults, getting a ticket and its failure codes, how startAuthentication depends on permissions
 * and the ticket, and the ak/sk token flag.
 */
package com.rpc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.config.ApiConfig;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.rpc.TestSupport;
import com.rpc.enumerate.LivenessTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import service.RpcServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RPCSDKManagerTest {
    /**
     * getInstance returns the same manager in every test, so tearDown must clean it.
     */
    private final RPCSDKManager manager = RPCSDKManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private RpcServiceStub service;
    /**
     * Null until a callback arrives; tests reset it before each asynchronous request.
     */
    private String[] result;

    private final RPCSDKManager.TikerCallBack callBack = new RPCSDKManager.TikerCallBack() {
        @Override public void onSuccess(String ticker) { result = new String[]{"ok", ticker}; }
        @Override public void onFail(String code, String msg) { result = new String[]{code, msg}; }
    };

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        // The list is empty before init. After init it holds the five default actions checked
        // below.
        manager.setLivenessTypeEnum(new ArrayList<>());
        manager.init(app, TestSupport.APP_ID, TestSupport.APP_KEY, "license");
    }

    @After
    public void tearDown() {
        service.stop();
        manager.cleanData();
    }

    // the reply is checked against the current second, so the request starts early in one
    private void getTicket() throws InterruptedException {
        // Waits, 20 ms at a time, until the clock is in the first 300 ms of a second, so the
        // request and its checked reply fall in the same second.
        while (System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(20);
        }
        manager.getTiker(callBack);
    }

    @Test
    public void initStoresCredentialsAndDefaultActions() {
        assertEquals(TestSupport.APP_KEY, ApiConfig.appKey);
        assertEquals(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadLeft,
                LivenessTypeEnum.HeadRight, LivenessTypeEnum.HeadLeftOrRight), manager.getConfig().getLivenessTypeList());
        manager.setLivenessTypeEnum(Arrays.asList(LivenessTypeEnum.Mouth));
        assertEquals(Arrays.asList(LivenessTypeEnum.Mouth), manager.getConfig().getLivenessTypeList());

        // Only create is run. finishActivity still finishes the open liveness screen.
        Activity screen = Robolectric.buildActivity(FaceLivenessActivity.class).create().get();
        manager.finishActivity();
        assertTrue(screen.isFinishing());
        manager.cleanData();
        // cleanData resets appId to an empty string.
        assertEquals("", ApiConfig.appId);
    }

    @Test
    public void ticketFromTheService() throws Exception {
        getTicket();
        TestSupport.waitFor(() -> result != null);
        // On failure, the assertion message shows the returned message.
        assertEquals(result[1], "ok", result[0]);
        assertEquals(ApiConfig.ticket, result[1]);
        assertFalse(ApiConfig.ticket.isEmpty());
    }

    @Test
    public void ticketFailures() throws Exception {
        ApiConfig.appKey = "";
        // An empty key fails with 1010 at once: result is set before any wait.
        manager.getTiker(callBack);
        assertEquals("1010", result[0]);

        ApiConfig.appKey = "not-the-key";
        result = null;
        getTicket();
        TestSupport.waitFor(() -> result != null);
        // A wrong key gets 1009, and the stub's code 100001 appears in the message.
        assertEquals("1009", result[0]);
        assertTrue(result[1].contains("100001"));

        // the key changes before the reply comes: its signature no longer matches
        ApiConfig.appKey = TestSupport.APP_KEY;
        result = null;
        getTicket();
        // The key is changed after the request has gone out but before the reply is checked.
        ApiConfig.appKey = "changed";
        TestSupport.waitFor(() -> result != null);
        assertEquals("1009", result[0]);
        assertTrue(result[1].endsWith("verify fail"));
        // A failed verification leaves the ticket empty.
        assertEquals("", ApiConfig.ticket);

        service.stop();
        result = null;
        getTicket();
        TestSupport.waitFor(() -> result != null);
        // With the stub stopped, the request fails with 1003.
        assertEquals("1003", result[0]);
    }

    @Test
    public void startAuthentication() throws Exception {
        TestSupport.Lister lister = new TestSupport.Lister();
        manager.setRPCLister(lister);
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        manager.startAuthentication(host);
        // Without permissions, startAuthentication reports 1002.
        assertTrue(lister.calls.contains("onFail 1002 权限获取失败"));

        shadowOf(app).grantPermissions(RPCSDKManager.permissionsREAD);
        manager.startAuthentication(host);
        // With permissions granted but no ticket yet, it reports 1009 and starts nothing.
        assertTrue(lister.calls.contains("onFail 1009 获取ticket失败"));
        assertNull(shadowOf(host).getNextStartedActivity());

        // Any non-empty ticket lets the liveness screen start.
        ApiConfig.ticket = "ticket";
        manager.startAuthentication(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceLivenessActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void accessTokenWithAkSk() {
        ApiConfig.accessTokenReady = false;
        // An empty sk leaves accessTokenReady false. A non-empty one sets it.
        manager.initAccessTokenWithAkSk(app, "ak", "");
        assertFalse(ApiConfig.accessTokenReady);
        manager.initAccessTokenWithAkSk(app, "ak", "sk");
        assertTrue(ApiConfig.accessTokenReady);
    }
}
