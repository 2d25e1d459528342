package com.rpc.enumerate;

//活体检测类型：
public enum LivenessTypeEnum {
    /**
     * RPCSDKManager's default action list uses all five in this order.
     */
    Eye,// 眨眼
    Mouth,// 反复做张闭口
    HeadLeft,// 缓慢向左转头
    HeadRight,// 缓慢向右转头
    HeadLeftOrRight;// 缓慢向左或者向右转头
}
