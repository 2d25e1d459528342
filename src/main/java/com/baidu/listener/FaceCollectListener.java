/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.baidu.listener;

public abstract interface FaceCollectListener
{
}
