/*
 * Declares no methods, so it adds no behaviour to an implementing class.
 */
package com.baidu.listener;

public abstract interface FaceTrackListener
{
}
