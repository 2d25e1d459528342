// Stand-in for the OCR SDK (com.baidu.ocr.sdk), which can't be had.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
