/*
 * Sets up a face-liveness and identity-check flow from app credentials, fetches a ticket from a
 * status service and launches the liveness screen. State is shared mostly through static ApiConfig
 * fields rather than instance fields, so cleanData and the setters affect every later step. The
 * expected order is init (stores context and credentials and configures the face SDK), then
 * getTiker (needs appId, appKey and context), then startAuthentication, which needs granted
 * permissions and a non-empty ticket. Liveness choices made through setLivenessTypeEnum are handed
 * to the face config only when init runs.
 */
package com.rpc.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.config.ApiConfig;
import com.baidu.config.FaceConfig;
import com.baidu.http.TextHttpResponseHandler;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.util.DateUtils;
import com.baidu.util.Logger;
import com.baidu.util.SignUtils;
import com.baidu.util.StringUtils;
import com.baidu.signal.SignalReporter;
import com.baidu.status.StatusChecker;
import com.baidu.view.BaseActivity2;
import com.baidu.ui.activity.FaceLivenessActivity;
import com.rpc.enumerate.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//初始化SDK，启动认证流程
public class RPCSDKManager {

    /**
     * startAuthentication checks this set, and any single denied entry makes it report 1002
     * instead of launching.
     */
    public static String[] permissionsREAD = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static RPCSDKManager instance;
    private Context context;
    private TikerCallBack tikerCallBack;
    /**
     * Starts empty and is handed to the face config only in configureFaceSdk, which runs only from
     * init, so set it before calling init.
     */
    private List<LivenessTypeEnum> livenessTypes = new ArrayList<>(); // 活体动作列表
    private boolean livenessRandom = false;

    /**
     * Resets the shared credentials and ticket; afterwards startAuthentication reports 1009 until
     * a new ticket is fetched.
     */
    public void cleanData() {
        ApiConfig.userName="";
        ApiConfig.userIdNumber="";
        ApiConfig.appId="";
        ApiConfig.appKey="";
        ApiConfig.userId="";
        ApiConfig.extras=new HashMap<>();
        ApiConfig.ticket="";
    }

    //关闭已打开的界面
    public void finishActivity() {
        // Walks the static activity list kept by BaseActivity2, skipping null entries and ones
        // already finishing.
        for (Activity activity : BaseActivity2.activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public FaceConfig getConfig() {
        return FaceSDKManager.getInstance().getFaceConfig();
    }

    public Context getContext() {
        return context;
    }

    //初始化tiker
    public void getTiker(final TikerCallBack callBack) {
        // Stored in a field because the asynchronous handler in requesetTiker reports through
        // tikerCallBack, not through this argument.
        tikerCallBack=callBack;

        // Fails fast with 1010, before any network call, when either credential is missing.
        if(StringUtils.isEmpty(ApiConfig.appId)){
            callBack.onFail("1010","appId为空");
            return;
        }
        if(StringUtils.isEmpty(ApiConfig.appKey)){
            callBack.onFail("1010","appKey为空");
            return;
        }
        // initAccessToken ignores its context argument and only calls requesetTiker.
        initAccessToken(context);
    }

    //版本号
    public String getVersion() {
        return "1.0.8";
    }

    //初始化RPC识别
    public void init(Context context,String appId,String appKey,String licenseKey) {
        // Needed later: lacksPermissions in startAuthentication runs against this context.
        this.context = context;
        ApiConfig.appId=appId;
        ApiConfig.appKey=appKey;
        ApiConfig.licenseKey=licenseKey;

        // Runs after the credentials are stored because initFaceSdk reads ApiConfig.licenseKey.
        initFaceSdk();
        SignalReporter.getInstance().start(context);
    }


    private void initFaceSdk() {
        FaceSDKManager.getInstance().initialize(context, ApiConfig.licenseKey, ApiConfig.licenseFileName);
        configureFaceSdk();
    }

    private void configureFaceSdk() {
        // Reads the current config, changes it, and writes it back to the face SDK at the end.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 设置活体动作，通过设置list集合，控制活体动作的数量与顺序
        config.setLivenessTypeList(livenessTypes);
        // 设置活体动作是否随机
        config.setLivenessRandom(livenessRandom);
        // 模糊度
        config.setBlurnessValue(0.5f);
        // 光照
        config.setBrightnessValue(20.0f);//光亮
        config.setCropFaceValue(400);//抠图
        // 头部姿态角度
        config.setHeadPitchValue(10);// 上方俯仰角度
        config.setHeadRollValue(10);// 偏头角度
        config.setHeadYawValue(10);// 横向偏头角度
        // 最小检测人脸尺寸
        config.setMinFaceSize(200);
        // 人脸置信度
        config.setNotFaceValue(0.6f);
        // 遮挡阈值
        config.setOcclusionValue(0.5f);
        // 是否进行质量检测
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    public void initAccessToken(final Context context) {
        requesetTiker();
    }

    public void initAccessTokenWithAkSk(final Context context,String appKey,String AppSecret) {
        // Success only sets accessTokenReady; errors are logged and nothing is reported to any
        // listener.
        OCR.getInstance(context).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                ApiConfig.accessTokenReady=true;
                Logger.debug("fff","token ready");
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Logger.debug("fff","AK，SK方式获取token失败"+error.getMessage());
            }
        }, context, appKey,AppSecret);
    }

    /**
     * Returns true at the first missing permission; an empty array gives false.
     */
    public static boolean lacksPermissions(Context context,String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionMissing(context,permission)) {
                return true;
            }
        }
        return false;
    }

    //权限判断
    private static boolean isPermissionMissing(Context context,String permission) {
        // Counts as granted if either the calling process or this app holds the permission.
        int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Receives the outcome of getTiker and requesetTiker; exactly one of the two methods is called
     * per request.
     */
    public interface TikerCallBack {
        void onSuccess(String ticker);
        //code:
        //1009 ticket响应为空、解析异常或校验失败
        //1003 请求失败
        //1010 appId或appKey为空
        void onFail(String code, String error_msg);
    }

    //发起tiker请求
    public void requesetTiker(){
        Logger.debug("fff","getTiker=");
        // Asynchronous: the handler methods run when the status request completes, and every path
        // ends in one tikerCallBack call.
        StatusChecker.getInstance().checkStatus(new TextHttpResponseHandler() {
            @Override
            public void onSuccessText(String response) {
                Logger.debug("fff","response received");
                if(!StringUtils.isEmpty(response)){
                    try {
                        JSONObject json=new JSONObject(response);
                        String code=json.getString("code");
                        // Only code "200000" counts as success; then "message" carries the ticket
                        // and "data" a signature.
                        if(code.equals("200000")){
                            String token=json.getString("message");
                            String signature=json.getString("data");
                            // For appId "a", appKey "b" and a current time string T, this hashes
                            // "abT" with md5 and requires "data" to equal it before the ticket is
                            // stored.
                            String signatureTmp=ApiConfig.appId+ApiConfig.appKey+ DateUtils.currentTimeString();
                            String info = SignUtils.md5(signatureTmp);
                            if (signature != null && signature.equals(info)) {
                                ApiConfig.ticket=token;
                                tikerCallBack.onSuccess(ApiConfig.ticket);
                            }else{
                                tikerCallBack.onFail("1009",response+" verify fail");
                            }
                        }else{
                            tikerCallBack.onFail("1009",response);
                        }
                    }catch (Exception e){
                        tikerCallBack.onFail("1009","response is exception");
                        e.printStackTrace();
                    }
                }else{
                    tikerCallBack.onFail("1009","response is empty");
                }
            }

            @Override
            public void onFailure(String failInfo) {
                Logger.debug("fff","onFailurefailInfo="+failInfo);
                tikerCallBack.onFail("1003",failInfo);
            }
        });
    }

    //设置活体检测类型
    public void setLivenessTypeEnum(List<LivenessTypeEnum> livenessType) {
        // Copies the given entries in order; an empty list selects all five defaults instead, and
        // a null argument throws at size().
        livenessTypes.clear();
        if(livenessType.size()>0){
            for(int i=0;i<livenessType.size();i++){
                livenessTypes.add(livenessType.get(i));
            }
        }else{
            setDefaultLivenessTypes();
        }
    }
    //设置默认活体检测类型
    private void setDefaultLivenessTypes() {
        livenessTypes.clear();
        livenessTypes.add(LivenessTypeEnum.Eye);
        livenessTypes.add(LivenessTypeEnum.Mouth);
        livenessTypes.add(LivenessTypeEnum.HeadLeft);
        livenessTypes.add(LivenessTypeEnum.HeadRight);
        livenessTypes.add(LivenessTypeEnum.HeadLeftOrRight);
    }

    //设置回调结果
    public void setRPCLister(IRPCLister lister) {
        ApiConfig.rpcLister = lister;
    }
    //启动流程
    public  void startAuthentication(Activity activity){
        // Permission failure is checked before the ticket, and with no listener set both failure
        // paths return silently.
        if (lacksPermissions(context,permissionsREAD)) {
            if(ApiConfig.rpcLister==null){
                return;
            }else{
                ApiConfig.rpcLister.onFail("1002","权限获取失败");
            }
        } else {
            // A ticket comes only from a successful requesetTiker; an empty one means getTiker has
            // not succeeded or cleanData reset it.
            if(!ApiConfig.ticket.isEmpty()){
                Intent intent = new Intent(activity, FaceLivenessActivity.class);
                activity.startActivity(intent);
            }else{
                if(ApiConfig.rpcLister==null){
                    return;
                }else{
                    ApiConfig.rpcLister.onFail("1009","获取ticket失败");
                }
            }
        }
    }

    /**
     * Only stores the three flags in ApiConfig for later reads.
     */
    public void setModifiedIdcardMsg(Boolean nameEditable,Boolean addressEditable,Boolean idNumberEditable) {
        ApiConfig.nameEditable=nameEditable;
        ApiConfig.addressEditable=addressEditable;
        ApiConfig.idNumberEditable=idNumberEditable;
    }

    /**
     * Double-checked locking so concurrent first calls create one instance.
     */
    public static RPCSDKManager getInstance() {
        if (instance == null) {
            synchronized (RPCSDKManager.class) {
                if (instance == null) {
                    instance = new RPCSDKManager();
                }
            }
        }
        return instance;
    }
}
