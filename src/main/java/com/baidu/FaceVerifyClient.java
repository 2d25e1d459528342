/*
 * Sends two signed identity checks to remote HTTP endpoints and routes each reply to a listener
 * the caller registers. Each check builds a field map with the app id, a fresh timestamp and a
 * random UUID, signs it with the app key, then builds form params from the same values. It posts
 * them on a ThreadedHttpClient to a URL from the face config, or to a default. A reply whose JSON
 * code is 200000 goes to the listener's onSuccess, any other code or an unparseable body goes to
 * ApiConfig.rpcLister.onFail, and transport failures go to the listener's onFailure.
 */
package com.baidu;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.baidu.http.RequestParamsBuilder;
import com.baidu.http.TextHttpResponseHandler;
import com.baidu.http.ThreadedHttpClient;
import com.baidu.ocr.ui.util.DateUtils;
import com.baidu.util.ImageEncoder;
import com.baidu.util.Logger;
import com.baidu.util.SignUtils;
import com.rpc.manager.FaceSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyClient {

    /**
     * Private so that the only instance is the one created by SingletonHolder.
     */
    private FaceVerifyClient(){}

    /**
     * The holder class creates the instance on the first getInstance call, relying on JVM class
     * initialization to run that creation once.
     */
    private static class SingletonHolder {
        private static final FaceVerifyClient instance = new FaceVerifyClient();
    }

    public static final FaceVerifyClient getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * Both listener fields are read when a reply arrives, not when the request is sent, so
     * replacing one mid-request redirects that reply, and a null listener drops the outcome
     * silently.
     */
    private FaceListener faceListener;
    private IdCardListener idCardListener;

    public void setFaceListener(FaceListener faceListener) {this.faceListener = faceListener;}
    public void setIdCardListener(IdCardListener idCardListener) {this.idCardListener = idCardListener;}

    public interface FaceListener{
        void onSuccess(String result);
        void onFailure(String reason);
    }

    public interface IdCardListener{
        void onSuccess(String result);
        void onFailure(String reason);
    }

    /**
     * 根据姓名和身份证号校验身份
     */
    public void verifyIdCard(String name,String idNum){
        // The config is used only for the optional URL override below.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        String timestamp = DateUtils.currentTimeString();
        String randoms = DateUtils.randomUuid();
        // The signature covers exactly these five fields, so the same timestamp and randoms values
        // must be passed to the params builder.
        Map<String,Object> map = new HashMap<>();
        map.put("appId", ApiConfig.appId);
        map.put("timestamp",timestamp);
        map.put("randoms",randoms);
        map.put("name",name);
        map.put("idNum",idNum);

        String sign = SignUtils.sign(map, ApiConfig.appKey);

        // The arguments here put randoms before timestamp, the reverse of the order in the
        // liveness builder call.
        Map<String,String> params = RequestParamsBuilder.getInstance().buildIdCardParams(ApiConfig.appId,randoms,timestamp,sign,name,idNum);
        Logger.log("fff","map="+params.keySet());
        String idCardUrl = ApiConfig.defaultIdCardUrl;
        String url = config.getIdcardUrl();
        // A null or empty configured URL keeps the default endpoint.
        if (null != url && !url.equals( "" ))
            idCardUrl = url;
        ThreadedHttpClient client = new ThreadedHttpClient(idCardUrl);
        Logger.log("fff", "IDCARD_URL=" + idCardUrl);
        client.post(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccessText(String string) {
                try {
                    Logger.log("fff","result="+string);
                    JSONObject jsonObject = new JSONObject(string);
                    // optInt yields 0 for a missing or non-numeric code, so such replies take the
                    // failure branch.
                    int code = jsonObject.optInt("code");
                    if (code == 200000){
                        if (idCardListener!=null){
                            idCardListener.onSuccess(string);
                        }
                    }else{
                        // Non-success codes bypass idCardListener and report through the global
                        // rpcLister with code 1008, passing the raw body.
                        ApiConfig.rpcLister.onFail("1008",string);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON has no success code either.
                    ApiConfig.rpcLister.onFail("1008",string);
                }
            }

            @Override
            public void onFailure(String reason) {
                // Only transport-level failures reach the listener's onFailure; server-side
                // rejections go to rpcLister instead.
                if (idCardListener!=null){
                    idCardListener.onFailure(reason);
                }
            }

        });
    }

    /**
     * 配合两次拍照，完成活体检测
     */
    public void verifyFace(){
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // Both images are read from ApiConfig statics, so they must be set before this call.
        String liveImg = ImageEncoder.encode(ApiConfig.liveImage,90);
        String idCardImg = ImageEncoder.encode(ApiConfig.idCardImage,90);

        String timestamp = DateUtils.currentTimeString();
        String randoms = DateUtils.randomUuid();
        Map<String,Object> map = new HashMap<>();
        map.put("appId", ApiConfig.appId);
        map.put("timestamp",timestamp);
        map.put("randoms",randoms);
        // client and imageType are signed along with the images, so they must equal the literal
        // "2" and "BASE64" arguments given to buildLivenessParams.
        map.put("client","2");
        map.put("liveImage",liveImg);
        map.put("idCardImage",idCardImg);
        map.put("imageType","BASE64");

        String sign = SignUtils.sign(map, ApiConfig.appKey);

        Map<String,String> params = RequestParamsBuilder.getInstance().buildLivenessParams(ApiConfig.appId,timestamp,randoms,"2",liveImg,idCardImg,"BASE64",sign);
        String faceUrl = ApiConfig.defaultFaceUrl;

        String url = config.getFaceUrl();

        if (null != url && !url.equals( "" ))
            faceUrl = url;
        ThreadedHttpClient client = new ThreadedHttpClient(faceUrl);
        Logger.log("fff", "face url=" + faceUrl);
        client.post(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccessText(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    if (code == 200000){
                        if (faceListener!=null){
                            faceListener.onSuccess(string);
                        }
                    }else{
                        // Liveness failures use code 1007, distinct from the 1008 used for the
                        // identity check.
                        ApiConfig.rpcLister.onFail("1007",string);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ApiConfig.rpcLister.onFail("1007",string);
                }
            }

            @Override
            public void onFailure(String reason) {
                if (faceListener!=null){
                    faceListener.onFailure(reason);
                }
            }
        });
    }


}
