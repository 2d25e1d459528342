package com.sysarel.library.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

/**
 * The application context, set by the host app before the library is used.
 */
@SuppressLint("StaticFieldLeak")
lateinit var appContext: Context

/**
 * Physical pixels, not dp. Reads appContext, so the host must set it first.
 */
val screenWidth: Int
    get() = appContext.resources.displayMetrics.widthPixels

/**
 * Rounds half up: at density 1.5, 3.dp is (4.5 + 0.5).toInt() = 5.
 */
val Int.dp: Int
    get() = (this * appContext.resources.displayMetrics.density + 0.5f).toInt()

fun toast(message: String) {
    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
}

/**
 * True for null as well as for "".
 */
fun String?.isEmpty(): Boolean = this == null || this.length == 0
