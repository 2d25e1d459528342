/*
 * Shows ID card fields read from two JSON strings passed in the launching intent, lets the user
 * edit some of them, and runs two verifications. onCreate binds the views, fills them from the
 * "data" objects of the front and back JSON, then attaches listeners. The certify button checks
 * each field in a fixed order and, if all pass, starts face and identity verification through the
 * shared FaceVerifyClient singleton; the identityDone and faceMatchDone flags decide together when
 * the spinner hides. The retake button fetches an OCR access token, opens the camera only after it
 * arrives, and finishes every activity in BaseActivity2.activities. Results are forwarded to
 * ApiConfig.rpcLister whenever that listener is set.
 */
package com.baidu.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.FaceVerifyClient;
import com.baidu.config.ApiConfig;
import com.baidu.util.Logger;
import com.baidu.util.StringUtils;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.R;
import com.baidu.ocr.ui.util.DateUtils;
import com.baidu.ocr.ui.util.ImageStorage;
import com.baidu.ocr.ui.camera.CameraActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for confirming and editing OCR recognition results of ID card.
 * Supports face-liveness and identity verification, and handles OCR token initialization.
 */
public class IDCardDetailsActivity extends BaseActivity2 {

    /**
     * Assigned in bindViews, which must run after setContentView and before populateFields or
     * bindListeners touch any of these fields.
     */
    private LinearLayout successLayout, failLayout;
    private TextView sexView, nationView, birthView, validityView, issuingAuthorityView;
    private EditText nameEdit, addressEdit, idNumberEdit;
    private Button againButton, certifyButton;
    private ImageView backImage;
    private ProgressBar progressBar;

    /**
     * Raw JSON for the card's front and back, taken from intent extras; either may be null, which
     * populateFields treats as a failed read.
     */
    private String frontJson, backJson;
    /**
     * Set from the token result each time initTokenAndCapture succeeds.
     */
    String accessToken;
    /**
     * Raw date strings from the back JSON, kept so certification checks the validity range from
     * the source values rather than from the displayed text.
     */
    private String expiryDate, issuingDate;
    /**
     * Rebuilt by prepareErrorMessages at the start of every certification attempt, so the wording
     * follows the current ApiConfig editable flags.
     */
    private String nameError, addressError, idNumberError;

    /**
     * Each flag is set once its verification call reports back, whether it succeeded or failed.
     * The spinner stops only after both are set; both are reset when a certification starts.
     */
    private Boolean identityDone = false;
    private Boolean faceMatchDone = false;
    /**
     * Set only by a successful token fetch and never cleared in this class; launchCamera will not
     * start the camera while it is false.
     */
    private boolean tokenReady = false;

    private void bindViews() {
        successLayout = findViewById(R.id.idcard_details_success);
        failLayout = findViewById(R.id.idcard_details_fail);
        nameEdit = findViewById(R.id.identify_name);
        sexView = findViewById(R.id.identify_sex);
        nationView = findViewById(R.id.identify_nation);
        birthView = findViewById(R.id.identify_birth);
        addressEdit = findViewById(R.id.identify_address);
        idNumberEdit = findViewById(R.id.identify_idcard);
        validityView = findViewById(R.id.identify_validity_period);
        issuingAuthorityView = findViewById(R.id.identify_issuing_authority);
        againButton = findViewById(R.id.btn_again);
        certifyButton = findViewById(R.id.btn_certification);
        backImage = findViewById(R.id.history_back);
        progressBar = findViewById(R.id.rpc_sdk_loading);
    }

    /**
     * The token request is asynchronous, so the camera is opened from the success callback, which
     * means launchCamera always runs after accessToken and tokenReady are stored.
     */
    private void initTokenAndCapture(final String contentType) {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                accessToken = result.getAccessToken();
                tokenReady = true;
                launchCamera(contentType);
            }

            @Override
            public void onError(OCRError error) {
                // The flag stays false: the toast tells the user, and againButton, disabled before
                // this call, is enabled again so the retake can be retried.
                error.printStackTrace();
                // Called only for its toast; the returned flag is ignored here.
                isTokenReady();
                againButton.setEnabled(true);
            }
        }, getApplicationContext());
    }

    /**
     * configureEditables runs first so focus and text colour are set even when parsing fails. Both
     * strings must be non-empty; if either is empty, the failure layout replaces the success
     * layout and certification is disabled. Missing inner keys become empty text through optString
     * instead of throwing.
     */
    private void populateFields() {
        configureEditables();
        Logger.log("fff", "IdCardFrontJson=" + frontJson + "IdCardBackJson=" + backJson);
        if (!StringUtils.isEmpty(frontJson) && !StringUtils.isEmpty(backJson)) {
            try {
                JSONObject front = new JSONObject(frontJson);
                JSONObject back = new JSONObject(backJson);
                // getJSONObject throws when "data" is absent; the catch only prints the trace, so
                // fields set before the failure stay filled and certifyButton is not enabled in
                // this method.
                JSONObject dataFront = front.getJSONObject("data");
                JSONObject dataBack = back.getJSONObject("data");

                nameEdit.setText(dataFront.optString("name"));
                sexView.setText(dataFront.optString("sex"));
                nationView.setText(dataFront.optString("nation"));
                birthView.setText(DateUtils.toDottedDate(dataFront.optString("birth")));
                addressEdit.setText(dataFront.optString("address"));
                idNumberEdit.setText(dataFront.optString("cardNum"));
                issuingAuthorityView.setText(dataBack.optString("issuingAuthority"));

                expiryDate = dataBack.optString("expiryDate");
                issuingDate = dataBack.optString("issuingDate");
                validityView.setText(DateUtils.toDottedDate(issuingDate) + " - " + DateUtils.toDottedDate(expiryDate));
                // Reached only when every field was set without a parse error.
                certifyButton.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            certifyButton.setEnabled(false);
        }
    }

    private void launchCamera(String contentType) {
        // Also shows the missing-token toast when the flag is false.
        if (!isTokenReady()) return;
        Intent intent = new Intent(this, CameraActivity.class);
        // Tells the camera screen where to write the photo and passes the capture options as
        // extras.
        intent.putExtra("outputFilePath", ImageStorage.getPicFile(getApplication()).getAbsolutePath());
        intent.putExtra("nativeEnable", true);
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", contentType);
        intent.putExtra("Step", "faceliveness");
        startActivity(intent);
        // Runs after startActivity, so the camera screen is already requested when every
        // unfinished activity in the shared list is closed.
        finishOtherActivities();
    }

    /**
     * Each of the three fields follows the same rule: an editable field becomes focusable in touch
     * mode, requests focus and gets a set text colour; a non-editable one loses focusability.
     * Because requestFocus is called for name, then address, then ID number, the last editable
     * field ends up focused. For example, if name and address are editable but the ID number is
     * not, address holds the focus.
     */
    private void configureEditables() {
        if (ApiConfig.nameEditable) {
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.setFocusable(true);
            nameEdit.requestFocus();
            nameEdit.setTextColor(Color.parseColor("#434759"));
        } else {
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
        }

        if (ApiConfig.addressEditable) {
            addressEdit.setFocusableInTouchMode(true);
            addressEdit.setFocusable(true);
            addressEdit.requestFocus();
            addressEdit.setTextColor(Color.parseColor("#434759"));
        } else {
            addressEdit.setFocusable(false);
            addressEdit.setFocusableInTouchMode(false);
        }

        if (ApiConfig.idNumberEditable) {
            idNumberEdit.setFocusableInTouchMode(true);
            idNumberEdit.setFocusable(true);
            idNumberEdit.requestFocus();
            idNumberEdit.setTextColor(Color.parseColor("#434759"));
        } else {
            idNumberEdit.setFocusable(false);
            idNumberEdit.setFocusableInTouchMode(false);
        }
    }

    /**
     * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by one of X, x, Y or y;
     * null is rejected. For example, seventeen digits then "x" passes, while a 16-digit string
     * matches none of the three forms.
     */
    private boolean isValidIdNumber(String idNumber) {
        return idNumber != null && idNumber.matches("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x|Y|y)$)");
    }

    /**
     * Shows a long toast whenever the token is missing, so every caller gets both the check and
     * the user message.
     */
    private boolean isTokenReady() {
        if (!tokenReady) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return tokenReady;
    }

    private void bindListeners() {
        // The back arrow and the hardware back key in onKeyDown behave the same way: they open
        // IDCardBackActivity and finish this screen.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IDCardDetailsActivity.this, IDCardBackActivity.class);
                startActivity(intent);
                finish();
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the token request returns; onError enables it again, and on
                // success the camera opens and the tracked activities are finished.
                againButton.setEnabled(false);
                initTokenAndCapture("IDCardFront");
            }
        });

        // Through DebouncedClickListener, another tap on this view less than or equal to 3000 ms
        // after an accepted tap is dropped; the clickable flag cleared below blocks taps while
        // verification runs.
        certifyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                prepareErrorMessages();

                // Checks stop at the first failure, so the user sees one toast at a time; the ID
                // number format is tested only after it is known to be non-empty.
                if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, nameError, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(sexView.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, "性别不能为空，请重新拍摄", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(nationView.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, "民族不能为空，请重新拍摄", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(birthView.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, "出生不能为空，请重新拍摄", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(addressEdit.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, addressError, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(idNumberEdit.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, idNumberError, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidIdNumber(idNumberEdit.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, "身份证号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(issuingAuthorityView.getText().toString())) {
                    Toast.makeText(IDCardDetailsActivity.this, "签发机关不能为空，请重新拍摄", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the stored raw dates, not the displayed text: both must be non-empty, and
                // DateUtils.isNotExpired must accept their dashed forms.
                if (StringUtils.isEmpty(expiryDate) || StringUtils.isEmpty(issuingDate)
                        || !DateUtils.isNotExpired(DateUtils.toDashedDate(issuingDate), DateUtils.toDashedDate(expiryDate))) {
                    Toast.makeText(IDCardDetailsActivity.this, "有效期限有误，请重新拍摄", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stays unclickable until onVerifyDone, which runs only after both verification
                // callbacks have reported.
                certifyButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                startVerification();
            }
        });
    }

    private void prepareErrorMessages() {
        nameError = ApiConfig.nameEditable ? "姓名不能为空，请点击文字进行编辑" : "姓名不能为空，请重新拍摄";
        addressError = ApiConfig.addressEditable ? "地址不能为空，请点击文字进行编辑" : "地址不能为空，请重新拍摄";
        idNumberError = ApiConfig.idNumberEditable ? "身份证号不能为空，请点击文字进行编辑" : "身份证号不能为空，请重新拍摄";
    }

    private void startVerification() {
        // Reset before the listeners are set and the requests are issued, so flags left true by an
        // earlier run cannot hide the spinner early.
        identityDone = faceMatchDone = false;
        if (ApiConfig.rpcLister != null) {
            ApiConfig.rpcLister.onVerifiedPic("1000", ApiConfig.verifiedPicData);
        }

        // Both listeners are registered on the singleton before verifyFace and verifyIdCard are
        // called below, so each result reaches the handlers set for this run.
        FaceVerifyClient.getInstance().setFaceListener(new FaceVerifyClient.FaceListener() {
            @Override
            public void onSuccess(String result) {
                if (ApiConfig.rpcLister != null) {
                    try {
                        Logger.log("UUU", "success=" + result);
                        // Reads data.faceMatchData. When code is "0" and a score is present, the
                        // score is forwarded; when code is "0" with no score, nothing is sent; any
                        // other code forwards "0". Parse errors are printed and skipped, and the
                        // completion flag below is still set.
                        JSONObject json = new JSONObject(result).getJSONObject("data");
                        JSONObject match = json.getJSONObject("faceMatchData");
                        if (match != null) {
                            if (match.getString("code").equals("0")) {
                                if (match.has("score")) {
                                    String score = match.optString("score");
                                    ApiConfig.rpcLister.onVerifaction("1000", score);
                                }
                            } else {
                                ApiConfig.rpcLister.onVerifaction("1000", "0");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set whatever happened to rpcLister or parsing; whichever of the two callbacks
                // reports second calls onVerifyDone.
                faceMatchDone = true;
                if (identityDone) onVerifyDone();
            }

            @Override
            public void onFailure(String error) {
                if (ApiConfig.rpcLister != null) {
                    ApiConfig.rpcLister.onFail("1003", error);
                }
                faceMatchDone = true;
                if (identityDone) onVerifyDone();
            }
        });

        FaceVerifyClient.getInstance().setIdCardListener(new FaceVerifyClient.IdCardListener() {
            @Override
            public void onSuccess(String result) {
                // The raw identity result is forwarded unchanged, and on both success and failure
                // this callback sets identityDone.
                if (ApiConfig.rpcLister != null) {
                    ApiConfig.rpcLister.onIdentityCardAuth("1000", result);
                }
                Logger.log("http", "identityCardAuth: " + result);
                identityDone = true;
                if (faceMatchDone) onVerifyDone();
            }

            @Override
            public void onFailure(String error) {
                if (ApiConfig.rpcLister != null) {
                    ApiConfig.rpcLister.onFail("1003", error);
                }
                Logger.log("http", "identityCardAuth: " + error);
                identityDone = true;
                if (faceMatchDone) onVerifyDone();
            }
        });

        // The edited front JSON is built and reported only when at least one of the three fields
        // can be edited.
        if (ApiConfig.nameEditable || ApiConfig.idNumberEditable || ApiConfig.addressEditable) {
            applyModifiedIdCardJson();
        }

        // Face verification is requested first, then the identity check, using the name and number
        // as they currently appear in the edit fields.
        FaceVerifyClient.getInstance().verifyFace();
        FaceVerifyClient.getInstance().verifyIdCard(nameEdit.getText().toString(), idNumberEdit.getText().toString());
    }

    /**
     * Copies the current text of the three edit fields into every "name", "address" and "cardNum"
     * value in the front JSON and reports it with the back JSON unchanged. If frontJson does not
     * parse, the trace is printed and nothing is reported.
     */
    private void applyModifiedIdCardJson() {
        try {
            JSONObject front = new JSONObject(frontJson);
            replaceJsonValue("name", nameEdit.getText().toString(), front);
            replaceJsonValue("address", addressEdit.getText().toString(), front);
            replaceJsonValue("cardNum", idNumberEdit.getText().toString(), front);
            Logger.log("fff", "objectModifiedFront=" + front.toString());
            if (ApiConfig.rpcLister != null) {
                ApiConfig.rpcLister.onIdcardModifiedMsg("1000", front.toString(), backJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the shared list in BaseActivity2, skipping null entries and those already finishing.
     */
    private void finishOtherActivities() {
        for (Activity activity : BaseActivity2.activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                Logger.log("fff", "activity=" + activity.toString());
            }
        }
    }

    /**
     * Reached once both flags are true; hides the spinner and lets certification be tapped again.
     */
    private void onVerifyDone() {
        progressBar.setVisibility(View.GONE);
        certifyButton.setClickable(true);
    }

    /**
     * Walks nested JSON depth-first. Each array element is handled by a recursive call, and each
     * object value that is an array or object is recursed into. Only scalar values under a
     * matching key are replaced, so a matching key that holds an object is searched, not
     * overwritten. For example, replacing "name" in {"data":{"name":"A"}} recurses into "data" and
     * sets name there. An exception, such as an array element that is not an object, is printed
     * and ends that level's walk.
     */
    public void replaceJsonValue(String key, Object newValue, Object json) {
        try {
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                for (int i = 0; i < array.length(); i++) {
                    replaceJsonValue(key, newValue, array.getJSONObject(i));
                }
            } else if (json instanceof JSONObject) {
                JSONObject obj = (JSONObject) json;
                Iterator<?> keys = obj.keys();
                while (keys.hasNext()) {
                    String objKey = keys.next().toString();
                    Object val = obj.get(objKey);
                    if (val != null) {
                        if (val instanceof JSONArray || val instanceof JSONObject) {
                            replaceJsonValue(key, newValue, val);
                        } else if (objKey.equals(key)) {
                            obj.put(key, newValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_details);

        // Either extra may be absent; populateFields then shows the failure layout.
        frontJson = getIntent().getStringExtra("rpc_sdk_idcard_front");
        backJson = getIntent().getStringExtra("rpc_sdk_idcard_back");

        // Order matters: views must be bound before populateFields writes to them and before
        // bindListeners attaches handlers.
        bindViews();
        populateFields();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled here; all other keys and actions go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(this, IDCardBackActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
