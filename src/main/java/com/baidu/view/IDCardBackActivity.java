/*
 * Shows the captured back of the ID card and, on the next button, sends both the back image and
 * the front image from ApiConfig.frontImagePath to an OCR service as two signed requests at once.
 * Each reply handler stores its JSON on a success code, reports other outcomes through
 * ApiConfig.rpcLister, then sets its own done flag. The handler that finds the other flag already
 * set calls navigateToDetails, which hands both results to the listener and to
 * IDCardDetailsActivity. The loading bar marks a pair of uploads in flight, and onResume uses it
 * to decide whether the flags may be cleared. The native button re-shoots the back through the
 * same token-then-camera path as the front page.
 */
package com.baidu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.baidu.http.RequestParamsBuilder;
import com.baidu.http.TextHttpResponseHandler;
import com.baidu.http.ThreadedHttpClient;
import com.baidu.ocr.ui.util.DateUtils;
import com.baidu.util.ImageEncoder;
import com.baidu.util.Logger;
import com.baidu.util.SignUtils;
import com.baidu.util.StringUtils;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ui.util.DensityUtil;
import com.rpc.manager.FaceSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardBackActivity extends BaseActivity2 {
    /**
     * Copied from ApiConfig when the class is initialised; used both as a request field and as a
     * signature input.
     */
    public static final String appId = ApiConfig.appId;
    public static final String signKey = ApiConfig.appKey;

    private ImageView backImageView;
    private ImageView historyBackImageView;
    private Button previousButton;
    private Button nextButton;
    protected FaceConfig faceConfig;
    String accessToken;
    private Button nativeButton;
    private ProgressBar loadingBar;
    /**
     * backDone and frontDone each record that one of the two OCR replies (success or failure) has
     * been handled; navigation happens only once both are true.
     */
    private Boolean backDone = false;
    private Boolean frontDone = false;
    private TextView tipView;
    private String timeStamp;
    private boolean tokenReady = false;
    private String filePath;
    /**
     * frontJson and backJson hold a reply only when its code was 200000, and stay null otherwise,
     * so the details page can receive a null for a side that failed.
     */
    private String frontJson;
    private String backJson;

    /**
     * Same sizing as the front page: screen width minus 47dp on each side, height = width / 1.6.
     */
    private void resizeBackImage() {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int previewWidth = metric.widthPixels - DensityUtil.dpToPx(this, 47f) * 2;
        ViewGroup.LayoutParams params = backImageView.getLayoutParams();
        params.width = previewWidth;
        params.height = (int) (previewWidth / 1.6f);
        backImageView.setLayoutParams(params);
    }

    /**
     * Each tap asks the OCR SDK for a fresh token; on success the camera opens for the given step,
     * on error the stack trace is printed and the token toast is shown.
     */
    private void initTokenAndOcr(final String contentType) {
        // 获取token和开始拍照的流程
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {

            @Override
            public void onResult(AccessToken accessToken) {
                IDCardBackActivity.this.accessToken = accessToken.getAccessToken();
                // Once set, tokenReady stays true for the life of this page.
                tokenReady = true;
                launchCamera(contentType);
            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
                // tells the user that no token came
                checkTokenReady();
            }

        }, getApplicationContext());
    }

    private void bindClickListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading bar stays visible and both buttons stay unclickable until
                // navigateToDetails runs after both replies are in.
                loadingBar.setVisibility(View.VISIBLE);
                nextButton.setClickable(false);
                nativeButton.setClickable(false);
                // An earlier attempt's replies are dropped, so only this pair's are passed on.
                frontJson = backJson = null;
                // The back and front uploads are started together; neither waits for the other, so
                // their replies may arrive in either order.
                uploadBackOcr(filePath);
                uploadFrontOcr(ApiConfig.frontImagePath);
                Logger.log("fff111", "filePath=" + filePath + "orcPicPath=" + ApiConfig.frontImagePath);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from starting another IDCardActivity
                // before this page finishes.
                previousButton.setEnabled(false);
                Intent intent = new Intent(IDCardBackActivity.this, IDCardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        historyBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IDCardBackActivity.this, IDCardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        nativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTokenAndOcr("IDCardBack");
            }
        });
    }

    /**
     * 拉起拍照界面
     */
    private void launchCamera(String stepId) {
        // Bails out with the token toast when no token has arrived.
        if (!checkTokenReady()) {
            return;
        }
        // 拍照界面
        Intent intent = new Intent(IDCardBackActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImageStorage.getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("nativeEnable", true);
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", stepId);
        // Unlike the front page, the step here is always "back", whatever step id is passed.
        intent.putExtra("Step", "back");
        startActivity(intent);
        // The page closes, so the camera screen does not come back here.
        finish();
    }

    /**
     * Builds a signed OCR request for the back side (ocrType "1") and posts it; the front upload
     * differs only in ocrType "0", the failure code "1005" and its log lines.
     */
    private void uploadBackOcr(String imagePath) {
        String currentTimeString = DateUtils.currentTimeString();
        String randomUuid = DateUtils.randomUuid();
        String imageBase64 = ImageEncoder.encodeToBase64(
                imagePath, 90);
        // The signature covers appId, timestamp, random id, image, image type and OCR type; the
        // same values are then passed to buildOcrParams, so the sent request and the signed fields
        // must stay in step when either changes.
        Map<String, Object> fields = new HashMap<>();
        fields.put("appId", appId);
        fields.put("timestamp", currentTimeString);
        fields.put("randoms", randomUuid);
        fields.put("image", imageBase64);
        fields.put("imageType", "BASE64");
        fields.put("ocrType", "1");
        String sign = SignUtils.sign(fields, signKey);
        Map<String, String> params = RequestParamsBuilder.getInstance().buildOcrParams(
                appId, randomUuid, currentTimeString, sign,
                imageBase64, "BASE64", "1");
        // 发起请求
        String configuredUrl = faceConfig.getOcrUrl();
        String ocrUrl = ApiConfig.defaultOcrUrl;
        // The URL from FaceConfig is used when it is neither null nor empty; otherwise the default
        // from ApiConfig applies.
        if (configuredUrl != null && !configuredUrl.equals("")) {
            ocrUrl = configuredUrl;
        }
        ThreadedHttpClient client = new ThreadedHttpClient(ocrUrl);
        Logger.log("ocr", "url=" + ocrUrl);
        client.post(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccessText(String s) {
                Logger.log("fff", "result=" + s);
                // An empty reply is neither stored nor reported as a failure, but it still counts
                // as done below.
                if (!StringUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Only code 200000 stores the reply. Other codes, and a reply that is not
                        // JSON, are reported as "1006".
                        if (code == 200000) {
                            backJson = s;
                        } else {
                            //流程性不成功code
                            ApiConfig.rpcLister.onFail("1006", s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApiConfig.rpcLister.onFail("1006", s);
                    }
                }
                // The done flag is set on every path of this handler, so a bad reply still lets
                // the pair finish and move on.
                backDone = true;
                if (frontDone) {
                    navigateToDetails();
                }
            }

            @Override
            public void onFailure(String s) {
                // A transport failure is reported as "1003" and still counts as done, so
                // navigation happens as soon as the front reply is in.
                backDone = true;
                ApiConfig.rpcLister.onFail("1003", s);
                if (frontDone) {
                    navigateToDetails();
                }
            }
        });
    }

    /**
     * Same check as on the front page: toasts while no token has arrived and returns the flag.
     */
    private boolean checkTokenReady() {
        if (!tokenReady) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return tokenReady;
    }

    /**
     * Runs once both replies are handled: it restores the buttons, hides the loading bar, sends
     * result code "1000" with both JSON strings to the listener and opens the details page with
     * them as extras. This page is not finished, so the user can return to it.
     */
    private void navigateToDetails() {
        loadingBar.setVisibility(View.GONE);
        nextButton.setClickable(true);
        nativeButton.setClickable(true);

        ApiConfig.rpcLister.onIdcardMsg("1000", frontJson, backJson);
        Intent intent = new Intent(IDCardBackActivity.this, IDCardDetailsActivity.class);
        intent.putExtra("rpc_sdk_idcard_back", backJson);
        intent.putExtra("rpc_sdk_idcard_front", frontJson);
        startActivity(intent);
    }



    private void uploadFrontOcr(String imagePath) {
        String currentTimeString = DateUtils.currentTimeString();
        String randomUuid = DateUtils.randomUuid();
        String imageBase64 = ImageEncoder.encodeToBase64(
                imagePath, 90);
        Map<String, Object> fields = new HashMap<>();
        fields.put("appId", appId);
        fields.put("timestamp", currentTimeString);
        fields.put("randoms", randomUuid);
        fields.put("image", imageBase64);
        fields.put("imageType", "BASE64");
        // ocrType "0" marks the front side; it must match the value passed to buildOcrParams
        // below.
        fields.put("ocrType", "0");
        String sign = SignUtils.sign(fields, signKey);
        Map<String, String> params = RequestParamsBuilder.getInstance().buildOcrParams(
                appId, randomUuid, currentTimeString, sign,
                imageBase64, "BASE64", "0");
        // 发起请求

        String configuredUrl = faceConfig.getOcrUrl();
        String ocrUrl = ApiConfig.defaultOcrUrl;
        if (configuredUrl != null && !configuredUrl.equals("")) {
            ocrUrl = configuredUrl;
        }
        ThreadedHttpClient client = new ThreadedHttpClient(ocrUrl);
        Logger.log("fff", "OCR_URL=" + ocrUrl);
        client.post(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccessText(String s) {
                if (!StringUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Code 200000 is the only success code; any other code, and a reply that
                        // is not JSON, is reported with "1005" for the front side.
                        if (code == 200000) {
                            frontJson = s;
                            Logger.log("fff", "IdCardFrontJson=" + s);
                        } else {
                            ApiConfig.rpcLister.onFail("1005", s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApiConfig.rpcLister.onFail("1005", s);
                    }
                }
                Logger.log("fff", "onSuccess=" + s);
                // Set whatever the reply held, so the pair can still complete when this side
                // failed.
                frontDone = true;
                if (backDone) {
                    navigateToDetails();
                }
            }

            @Override
            public void onFailure(String s) {
                // A transport failure uses the same code "1003" as the back upload.
                ApiConfig.rpcLister.onFail("1003", s);
                Logger.log("fff", "onFailure=" + s);
                frontDone = true;
                if (backDone) {
                    navigateToDetails();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_back);
        backImageView = (ImageView) findViewById(R.id.idcard_back);
        historyBackImageView = (ImageView) findViewById(R.id.history_back);
        previousButton = (Button) findViewById(R.id.btn_previous);
        nextButton = (Button) findViewById(R.id.btn_next);
        tipView = (TextView) findViewById(R.id.idcard_back_tip);
        // The next button is disabled until the back image has been put into the preview.
        nextButton.setEnabled(false);
        loadingBar = (ProgressBar) findViewById(R.id.rpc_sdk_loading);
        nativeButton= (Button)findViewById(R.id.id_card_back_button_native);
        // faceConfig must be set before any upload runs, since both uploads read the OCR URL from
        // it.
        faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        resizeBackImage();
        bindClickListeners();
        timeStamp = System.currentTimeMillis() + "";
        filePath = ApiConfig.backImagePath;
        // Registers the back image path under the key that navigateToDetails also uses for the
        // back extra.
        ApiConfig.imagePaths.put("rpc_sdk_idcard_back", filePath);
        Logger.log("fff", "filePath=" + filePath);
        // decodeFile returns null for a missing or unreadable file, which leaves the preview
        // empty.
        Bitmap backBitmap = BitmapFactory.decodeFile(filePath);
        backImageView.setImageBitmap(backBitmap);
        nextButton.setEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns to the front page instead of the default back handling; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回事件
            Intent intent = new Intent(IDCardBackActivity.this, IDCardActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are reset on a resume while no uploads are in flight, so returning from the
        // details page starts a new pair of uploads, and a reply that came in while the page was
        // away still counts.
        if (loadingBar.getVisibility() != View.VISIBLE) {
            // If the bar is still visible a pair of uploads is in flight, and clearing the flags
            // then would keep it from ever reaching navigateToDetails.
            backDone = frontDone = false;
        }
    }

}
