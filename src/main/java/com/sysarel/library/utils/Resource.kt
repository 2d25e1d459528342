/*
 * Resolves colour and dimension resources: color reads through appContext, and dimen reads through
 * the receiver's resources.
 */
package com.sysarel.library.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * COLOR
 */

fun color(@ColorRes colorRes: Int):Int{
    return ContextCompat.getColor(appContext, colorRes)
}

/**
 * Dimen
 */
fun Context.dimen(@DimenRes dimenRes:Int):Int{
    // Converts to whole pixels by rounding, and any non-zero size gives at least 1.
    return this.resources.getDimensionPixelSize(dimenRes)
}

fun Fragment.dimen(@DimenRes dimenRes:Int):Int{
    // Fragment.resources requires the fragment to be attached.
    return this.resources.getDimensionPixelSize(dimenRes)
}
