package com.baidu.listener;

import com.rpc.enumerate.ResultStatusEnum;

import java.util.HashMap;

/**
 * Receives the outcome of a request as a status, a message and extra parameters.
 */
public abstract interface RequestResultCallback
{
	public abstract void onResult(ResultStatusEnum status, String message, HashMap<String, String> params);
}
