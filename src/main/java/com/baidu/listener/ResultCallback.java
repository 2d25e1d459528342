/*
 * One-method callback that takes a status, a text message and a map of extra string values.
 */
package com.baidu.listener;

import com.rpc.enumerate.FaceStatusEnum;

import java.util.HashMap;

public abstract interface ResultCallback
{
	public abstract void onResult(FaceStatusEnum status, String message, HashMap<String, String> params);
}
