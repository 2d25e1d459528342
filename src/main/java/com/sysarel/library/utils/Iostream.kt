package com.sysarel.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * 将Base64数据转换成Bitmap
 */
fun createBitmap(stream: String?): Bitmap?{
    return try {
        // Flag 0 is Base64.DEFAULT. Any decode error returns null.
        val binary = Base64.decode(stream, 0)
        BitmapFactory.decodeByteArray(binary, 0, binary.size)
    }catch (e:Exception){
        null
    }
}
