package com.baidu.config;

import android.graphics.Bitmap;

import com.rpc.manager.IRPCLister;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared state: the host's credentials and settings, the ticket, and what each step of the
 * flow hands to the next.
 */
public class ApiConfig {
    public static String appId = "";
    // also the key every request is signed with
    public static String appKey = "";
    public static String licenseKey = "";
    public static String licenseFileName = "face-license.lic";
    public static String userName = "";
    public static String userIdNumber = "";
    public static String userId = "";
    public static Map<String, String> extras = new HashMap<>();
    public static String ticket = "";
    public static IRPCLister rpcLister;
    public static boolean accessTokenReady = false;

    public static boolean nameEditable = false;
    public static boolean addressEditable = false;
    public static boolean idNumberEditable = false;

    // the service; FaceConfig's URLs, when set, take the place of the last three
    public static String statusUrl = "https://api.faceservice.example/data/faceSDK/checkStatus";
    public static String defaultIdCardUrl = "https://api.faceservice.example/data/faceSDK/idCardAuth";
    public static String defaultFaceUrl = "https://api.faceservice.example/data/faceSDK/faceMatch";
    public static String defaultOcrUrl = "https://api.faceservice.example/data/faceSDK/ocr";

    /**
     * Set by CameraActivity from ImageStorage's last saved path after each photo.
     */
    public static String frontImagePath;
    public static String backImagePath;
    public static Map<String, String> imagePaths = new HashMap<>();
    // the best liveness frame and the ID card front photo, compared by the face match
    public static Bitmap liveImage;
    /**
     * Only a front photo sets this; a back photo leaves it as it was.
     */
    public static Bitmap idCardImage;
    /**
     * FaceLivenessActivity stores the detector's own result map here, not a copy.
     */
    public static Map<String, String> verifiedPicData = new HashMap<>();
}
