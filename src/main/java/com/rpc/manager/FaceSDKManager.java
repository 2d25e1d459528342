/*
 * Lazily created single instance that holds the shared FaceConfig, hands a license to the face
 * engine, and makes trackers for the liveness screen.
 */
package com.rpc.manager;

import android.content.Context;

import com.baidu.config.FaceConfig;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.util.Logger;

//人脸引擎与其配置
public class FaceSDKManager {
    private static FaceSDKManager instance;
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        if (instance == null) {
            synchronized (FaceSDKManager.class) {
                if (instance == null) {
                    instance = new FaceSDKManager();
                }
            }
        }
        return instance;
    }

    //把授权交给人脸引擎
    public void initialize(Context context, String licenseKey, String licenseFileName) {
        // The result is only logged; a refused license does not stop anything here.
        boolean licensed = FaceTracker.initLicense(context, licenseKey, licenseFileName);
        Logger.debug("fff", "face license " + (licensed ? "accepted" : "refused"));
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        // Replaces the instance; callers that already hold the old one keep it.
        this.faceConfig = faceConfig;
    }

    //活体界面使用的人脸引擎
    public FaceTracker getFaceTracker(Context context) {
        // A new tracker on every call; the caller owns it and must release it.
        return new FaceTracker(context);
    }
}
