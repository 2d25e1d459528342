package com.rpc.manager;

import java.util.Map;

//RPC接口回调
public interface IRPCLister {
    //流程失败：1002 权限获取失败，1009 获取ticket失败
    void onFail(String error_code,String error_msg);
    //校验结果
    void onVerifaction(String code,String score);
    //回调照片
    void onVerifiedPic(String code,Map<String,String> bestImages);
    //身份证信息回调
    void onIdcardMsg(String code,String frontJson,String backJson);
    //身份证信息修改回调
    void onIdcardModifiedMsg(String code,String frontJson,String backJson);
    //身份证认证回调
    void onIdentityCardAuth(String code,String result);
}
