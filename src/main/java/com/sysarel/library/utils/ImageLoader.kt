/*
 * Turns strings into QR bitmaps and loads images into views: Glide for ImageView URLs with a
 * placeholder, Fresco for animated drawable resources in a SimpleDraweeView. loadGif installs a
 * Fresco controller with auto-play on. stopGif and startGif then reach through that controller to
 * its animatable, so they do nothing while either the controller or its animatable is null.
 */
package com.sysarel.library.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File

/**
 * 二维码生成
 */
fun String.createQRBitmap(): Bitmap? {
    // An empty string skips encoding and returns null.
    return if (!TextUtils.isEmpty(this)) {
        val writer = QRCodeWriter()
        try { // 生成二维码 QRCode
            // The size is requested as 155.dp per side, but width and height are read back from
            // the matrix below instead of reusing the request.
            val bitMatrix = writer.encode(this, BarcodeFormat.QR_CODE, 155.dp, 155.dp)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // Holds one ARGB colour per matrix cell, filled row by row.
            val pixels = IntArray(width * height)
            for (row in 0 until height) {
                for (col in 0 until width) {
                    if (bitMatrix[col, row]) {
                        // Set modules are black, the rest white. The array is row-major, so with
                        // width 4, row 1 and col 2 land at index 6.
                        pixels[row * width + col] = Color.BLACK
                    } else
                        pixels[row * width + col] = Color.WHITE
                }
            }
            // The bitmap is the value of the try block, so it is what the function returns on
            // success.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            }
        } catch (e: WriterException) {
            // Content the writer cannot encode, such as text too long for a QR code, ends here and
            // yields null.
            e.printStackTrace()
            null
        }
    } else {
        null
    }
}

/**
 * Glide加载图片
 */
fun ImageView.loadPNG(imageUrl: String?, @DrawableRes placeHolder: Int) {
    // When isEmpty reports true, the placeholder is set directly and Glide is never called.
    if (imageUrl.isEmpty()) setImageResource(placeHolder)
    else {
        // The same drawable is shown while loading and on failure. DiskCacheStrategy.ALL caches
        // both the source and the transformed images.
        val requestOptions = RequestOptions().placeholder(placeHolder).error(placeHolder).diskCacheStrategy(
            DiskCacheStrategy.ALL)
        // The request is bound to appContext, not to the view's host, so its lifecycle follows
        // that context.
        Glide.with(appContext).load(imageUrl).apply(requestOptions).into(this)
    }
}

/**
 * Fresco加载GIF
 */
fun SimpleDraweeView.loadGif(@DrawableRes drawableRes: Int){
    val uri = Uri.parse("res://${context.packageName}${File.separator}$drawableRes")
    controller = Fresco.newDraweeControllerBuilder()
        .setAutoPlayAnimations(true)
        .setUri(uri)
        .build()
}

fun SimpleDraweeView.stopGif(){
    // Stops the animation only when it is running. startGif mirrors this and starts it only when
    // it is not running.
    controller?.let { controller ->
        controller.animatable?.let {
            if (it.isRunning)it.stop()
        }
    }
}

fun SimpleDraweeView.startGif(){
    controller?.let { controller ->
        controller.animatable?.let {
            if (!it.isRunning)it.start()
        }
    }
}
