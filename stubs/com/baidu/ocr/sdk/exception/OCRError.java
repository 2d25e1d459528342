// Stand-in for the OCR SDK (com.baidu.ocr.sdk), which can't be had.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
