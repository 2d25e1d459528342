/*
 * Sets up the SDK from the intent extras appId, appKey and serviceUrl, builds the service URLs
 * from serviceUrl, registers a listener that prints each callback, then asks for a ticket. The
 * listener, URLs and config are all set before the ticket request, so they are in place when the
 * success callback stores the ticket and starts authentication.
 */
package com.rpc.example;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.rpc.manager.IRPCLister;
import com.rpc.manager.RPCSDKManager;
import com.sysarel.library.utils.Hawk;
import com.sysarel.library.utils.ToolKt;

import java.util.ArrayList;
import java.util.Map;

/**
 * A host app's screen, as an integrating app writes it: it sets the SDK up, points it at its
 * service (the extra serviceUrl), gets a ticket, keeps it, and starts the identity check.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolKt.setAppContext(getApplicationContext());
        Hawk.INSTANCE.init();

        final RPCSDKManager sdk = RPCSDKManager.getInstance();
        sdk.setLivenessTypeEnum(new ArrayList<>());
        // getStringExtra gives null for a missing extra, so a run without appId or appKey passes
        // null here.
        sdk.init(this, getIntent().getStringExtra("appId"), getIntent().getStringExtra("appKey"), "host-license-key");
        sdk.setModifiedIdcardMsg(false, true, true);
        String service = getIntent().getStringExtra("serviceUrl");
        // With serviceUrl S this becomes S + "/data/faceSDK/checkStatus". A missing serviceUrl
        // gives the text "null" in front, since Java string concatenation prints null that way.
        // Only the status URL goes to ApiConfig; the other three go through the SDK's FaceConfig.
        ApiConfig.statusUrl = service + "/data/faceSDK/checkStatus";
        FaceConfig config = sdk.getConfig();
        config.setOcrUrl(service + "/data/faceSDK/ocr");
        config.setIdcardUrl(service + "/data/faceSDK/idCardAuth");
        config.setFaceUrl(service + "/data/faceSDK/faceMatch");
        sdk.setRPCLister(new IRPCLister() {
            @Override public void onFail(String code, String msg) { print("onFail", code, msg); }
            @Override public void onVerifaction(String code, String msg) { print("onVerifaction", code, msg); }
            // Only the map's keys are printed, not its values.
            @Override public void onVerifiedPic(String name, Map<String, String> best) { print("onVerifiedPic", name, best.keySet().toString()); }
            // The code argument is received but not printed here or in the next callback.
            @Override public void onIdcardMsg(String id, String msg, String code) { print("onIdcardMsg", id, msg); }
            @Override public void onIdcardModifiedMsg(String id, String msg, String code) { print("onIdcardModifiedMsg", id, msg); }
            @Override public void onIdentityCardAuth(String msg, String status) { print("onIdentityCardAuth", msg, status); }
        });

        print("SDK", sdk.getVersion(), "ready");
        sdk.getTiker(new RPCSDKManager.TikerCallBack() {
            @Override
            public void onSuccess(String ticket) {
                print("ticket", ticket, "");
                // The ticket is stored first, then authentication starts.
                Hawk.INSTANCE.putToken(ticket);
                sdk.startAuthentication(HostActivity.this);
            }

            @Override
            public void onFail(String code, String msg) {
                // On failure nothing is started and the screen stays as it is.
                print("ticket failed", code, msg);
            }
        });
    }

    /**
     * Joins the three parts with spaces: print("ticket failed", "E1", "bad") writes "host: ticket
     * failed E1 bad", and a null part prints as "null".
     */
    private static void print(String what, String first, String second) {
        System.out.println("host: " + what + " " + first + " " + second);
    }
}
