/*
 * Asks the status service at ApiConfig.statusUrl about this app: appId and appKey are sent
 * Base64-encoded from their UTF-8 bytes together with a timestamp, and the response goes to the
 * caller's handler. A single shared instance is created lazily through the Holder class.
 */
package com.baidu.status;

import com.baidu.config.ApiConfig;
import com.baidu.http.TextHttpResponseHandler;
import com.baidu.http.ThreadedHttpClient;
import com.baidu.util.Base64Encoder;
import com.baidu.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StatusChecker {

    private StatusChecker() {

    }

    /**
     * The holder idiom delays creation until the first call, and the JVM runs the holder's
     * initializer only once.
     */
    public static final StatusChecker getInstance() {
        return Holder.INSTANCE;
    }

    public void checkStatus(TextHttpResponseHandler handler) {
        String timeStamp = com.baidu.ocr.ui.util.DateUtils.currentTimeString();
        String base64AppId = "";
        String base64AppKey = "";
        Map<String, String> params = new HashMap<String, String>();

        // UTF-8 is a charset every Java platform must support, so this catch should not run; if it
        // did, an empty string would be sent.
        try {
            base64AppId = Base64Encoder.encode(ApiConfig.appId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            base64AppKey = Base64Encoder.encode(ApiConfig.appKey.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("appId", base64AppId);
        params.put("appKey", base64AppKey);
        params.put("timeStamp", timeStamp);
        // A new client is created on each call, pointed at the configured status URL.
        ThreadedHttpClient httpClient = new ThreadedHttpClient(ApiConfig.statusUrl);
        // only the parameter names are logged, the credentials stay out of the log
        Logger.debug("fff", "params=" + params.keySet());
        httpClient.post(params, handler);

    }

    private static class Holder {

        private static final StatusChecker INSTANCE = new StatusChecker();

    }
}
