/*
 * Singleton that builds form-parameter maps for three request kinds: ID card check, OCR, and
 * liveness comparison. Each method puts its arguments under fixed keys, and the map is meant for
 * HttpClient.post, which URL-encodes it. Because the map is a HashMap, the order of the encoded
 * parameters is not fixed. Null arguments stay as null values and are later sent as "null".
 */
package com.baidu.http;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsBuilder
{
  /**
   * Created when the class loads. The instance holds no state, so all callers share it.
   */
  private static RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

  private RequestParamsBuilder() {
  }

  public static RequestParamsBuilder getInstance() {
    return INSTANCE;
  }

  public Map<String, String> buildIdCardParams(String appId, String randoms, String timestamp, String sign, String name, String idCardNum)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("appId", appId);
    params.put("randoms", randoms);
    params.put("timestamp", timestamp);
    params.put("sign", sign);
    params.put("name", name);
    // The key is "idNum", not the parameter name.
    params.put("idNum", idCardNum);

    return params;
  }

  public Map<String, String> buildOcrParams(String appId, String randoms, String timestamp, String sign, String base64Image, String imageType, String ocrType)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("appId", appId);
    params.put("randoms", randoms);
    params.put("timestamp", timestamp);
    params.put("sign", sign);
    params.put("image", base64Image);
    params.put("imageType", imageType);
    params.put("ocrType", ocrType);

    return params;
  }

  public Map<String, String> buildLivenessParams(String appId, String timestamp, String randoms, String client, String liveImage, String idCardImage, String faceType, String sign)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("appId", appId);
    params.put("timestamp", timestamp);
    params.put("randoms", randoms);
    params.put("client", client);
    params.put("liveImage", liveImage);
    params.put("idCardImage", idCardImage);
    // faceType is sent under the key "imageType".
    params.put("imageType", faceType);
    params.put("sign", sign);
    return params;
  }
}
