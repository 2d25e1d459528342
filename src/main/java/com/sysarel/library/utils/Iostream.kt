/*
 * Decodes a Base64 string into a Bitmap, returning null when this fails.
 */
package com.sysarel.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * 将Base64数据转换成Bitmap
 */
fun createBitmap(stream: String?): Bitmap?{
    return try {
        // Any decode error returns null.
        val binary = Base64.decode(stream, Base64.DEFAULT)
        // decodeByteArray returns null for bytes that are not an image, without throwing.
        BitmapFactory.decodeByteArray(binary, 0, binary.size)
    }catch (e:Exception){
        null
    }
}
