/*
 * Shows the captured front of an ID card, read from ApiConfig.frontImagePath, in a preview sized
 * to the screen, and offers two capture buttons. Both buttons go through initTokenAndCapture: the
 * OCR SDK is asked for an access token, and only when it arrives does launchCamera start
 * CameraActivity for the chosen side and close this page. The back key, the top back image and the
 * previous button all return to FaceLivenessActivity and close this page.
 */
package com.baidu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.config.ApiConfig;
import com.baidu.util.Logger;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.baidu.ui.util.DensityUtil;

public class IDCardActivity extends BaseActivity2 {
    // 是否token已经获取到
    private boolean tokenReady = false;
    // 获取的token
    String accessToken;

    // UI相关
    private ImageView frontImageView;
    private ImageView historyBackImageView;
    private TextView tipView;
    private Button previousButton;
    private Button nextButton;
    private Button nativeButton;
    /**
     * Set in onCreate to the front image path, which is also registered in ApiConfig.imagePaths.
     */
    private String filePath;
    private String timeStamp;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Makes the preview as wide as the screen minus a 47dp margin on each side, with a 1.6
     * width-to-height ratio; e.g. a 1080px screen where dpToPx gives 141 yields 1080 - 282 = 798
     * wide and (int)(798 / 1.6) = 498 high.
     */
    private void resizeFrontImage() {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int previewWidth = metric.widthPixels - DensityUtil.dpToPx(this, 47f) * 2;
        ViewGroup.LayoutParams params = frontImageView.getLayoutParams();
        params.width = previewWidth;
        params.height = (int) (previewWidth / 1.6f);
        frontImageView.setLayoutParams(params);
    }

    /**
     * 拉起拍照界面
     */
    private void launchCamera(String stepId) {
        // Stops here while no token has arrived; checkTokenReady has already shown the toast in
        // that case.
        if (!checkTokenReady()) {
            return;
        }
        Intent intent = new Intent(IDCardActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImageStorage.getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("nativeEnable", true);
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", stepId);
        // Only the "IDCardFront" step is marked "front"; any other step id, including "IDCardBack"
        // from the next button, is sent as "goback".
        intent.putExtra("Step", stepId.equals("IDCardFront") ? "front" : "goback");
        startActivity(intent);
        // The page is closed, so the camera screen does not return here with the back key.
        finish();
    }

    /**
     * 点击事件
     */
    private void bindClickListeners() {

        // Despite its name, the next button starts a capture of the card's back rather than moving
        // to another page directly.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initTokenAndCapture("IDCardBack");

            }
        });

        // The previous button and the top back image do the same thing as the back key in
        // onKeyDown.
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IDCardActivity.this, FaceLivenessActivity.class);
                startActivity(intent);
                finish();

            }
        });
        historyBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IDCardActivity.this, FaceLivenessActivity.class);
                startActivity(intent);
                finish();

            }
        });
        // The native button re-shoots the front side.
        nativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTokenAndCapture("IDCardFront");
            }
        });
    }

    /**
     * Each click requests a new token before opening the camera. If the request fails, the stack
     * trace is printed and a toast says that no token came; the user stays on this page.
     */
    private void initTokenAndCapture(final String contentType) {
        // 获取token和开始拍照的流程
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {

            // tokenReady is never reset to false, so after one success later calls to
            // checkTokenReady pass even if a later token request fails.
            @Override

            public void onResult(AccessToken accessToken) {
                IDCardActivity.this.accessToken = accessToken.getAccessToken();
                tokenReady = true;
                launchCamera(contentType);

            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
                checkTokenReady();
            }
        }, getApplicationContext());
    }

    /**
     * Shows a long toast when no token has arrived yet and returns the flag, so callers can both
     * warn and bail out with one call.
     */
    private boolean checkTokenReady() {
        if (!tokenReady) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return tokenReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        dialogBuilder = new AlertDialog.Builder(this);
        frontImageView = (ImageView) findViewById(R.id.idcard_front);
        historyBackImageView = (ImageView) findViewById(R.id.history_back);
        previousButton = (Button) findViewById(R.id.btn_previous);
        nextButton = (Button) findViewById(R.id.btn_next);
        tipView = (TextView) findViewById(R.id.idcard_front_tip);
        nativeButton= (Button)findViewById(R.id.id_card_front_button_native);
        // The next button stays disabled until the front image has been loaded into the preview
        // below.
        nextButton.setEnabled(false);
        resizeFrontImage();
        bindClickListeners();
        timeStamp = System.currentTimeMillis() + "";
        filePath = ApiConfig.frontImagePath;
        Log.e("fff0" ,"filePath ="+filePath);
        // Records the front image path under the key that IDCardBackActivity also uses for its
        // front-image extra.
        ApiConfig.imagePaths.put("rpc_sdk_idcard_front", filePath);
        Logger.log("fff", "filePath=" + filePath);
        // BitmapFactory returns null when the file is missing or cannot be decoded, which leaves
        // the preview empty.
        Bitmap frontBitmap = BitmapFactory.decodeFile(filePath);
        frontImageView.setImageBitmap(frontBitmap);
        nextButton.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down of the back key and returns true so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回事件
            Intent intent = new Intent(IDCardActivity.this, FaceLivenessActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
