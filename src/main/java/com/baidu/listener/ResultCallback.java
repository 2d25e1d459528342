package com.baidu.listener;

import com.rpc.enumerate.ResultStatusEnum;

import java.util.HashMap;

/**
 * Receives the liveness outcome as a status, a message and extra parameters.
 */
public abstract interface ResultCallback
{
	public abstract void onResult(ResultStatusEnum status, String message, HashMap<String, String> params);
}
