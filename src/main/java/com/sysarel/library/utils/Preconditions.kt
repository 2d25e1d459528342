/*
 * Guards Rx observers against use off the main thread by comparing the current Looper with the
 * main Looper.
 */
package com.sysarel.library.utils

import android.os.Looper
import androidx.annotation.RestrictTo
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object Preconditions{
    /**
     * 检查是否在主线程，否则向observer发送错误
     */
    fun checkMainThread(observer:Observer<*>):Boolean{
        // A thread with no Looper has myLooper() null, so it also fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()){
            // Under the Observer contract, onSubscribe must precede onError, so an empty
            // Disposable is handed over first.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was ${Thread.currentThread().name}"))
            // false tells the caller to stop, since the observer has already been terminated.
            return false
        }
        return true
    }
}
