// Stand-in for the OCR SDK (com.baidu.ocr.sdk), which can't be had. The licence-file token stands in
// for a licence server and is always refused; the AK/SK token stands in for a sign-in service.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import java.util.UUID;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError("licence refused"));
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
            listener.onError(new OCRError("ak and sk are required"));
            return;
        }
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }
}
