/*
 * Starts activities with typed extras and reads them back. Every put helper stores the value under
 * its key prefixed with the type name ("Int", "String", "Boolean", "Serializable"), and each
 * getter adds the same prefix. A value must therefore be read with the getter that matches how it
 * was put. openCamera and openAlbum launch system pickers whose results return through
 * onActivityResult.
 */
package com.sysarel.library.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.Serializable

/* ——————————————————————————————————————— INTENT FUNCTION —————————————————————————————————————————————————————— */

/**
 * 启动新的Activity页面
 */
inline fun <reified T : Activity> Activity.startIntent(vararg pairs: Pair<String, Serializable>) {
    val intent = Intent()
    intent.setClass(this, T::class.java)
    for (i in pairs) {
        // String, Boolean and Int values are also Serializable, so the specific branches must come
        // first. For example, the pair ("id", 5) is stored under "Intid", not "Serializableid".
        when (i.second) {
            is String -> intent.putString(i.first, i.second as String)
            is Boolean -> intent.putBoolean(i.first, i.second as Boolean)
            is Int -> intent.putInt(i.first, i.second as Int)
            is Serializable -> intent.putSerializable(i.first, i.second as Serializable)
        }
    }
    startActivity(intent)
}

/**
 * Takes Any?, so null values and values of any other type match no branch and are silently
 * dropped.
 */
inline fun <reified T : Activity> Fragment.startIntent(vararg pairs: Pair<String,Any?>){
    val intent = Intent()
    // activity!! requires the fragment to be attached; otherwise it throws before anything starts.
    intent.setClass(activity!!,T::class.java)
    pairs.forEach { i->
        when(i.second){
            is String -> intent.putString(i.first,i.second as String)
            is Boolean -> intent.putBoolean(i.first,i.second as Boolean)
            is Int -> intent.putInt(i.first,i.second as Int)
            is Serializable -> intent.putSerializable(i.first,i.second as Serializable)
        }
    }
    startActivity(intent)
}

/** CAMERA REQUEST*/
fun Activity.openCamera(){
    // Any exception while starting is caught and printed, and the camera is not opened.
    try {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            resolveActivity(packageManager)?.let {
                // Starts nothing when no app handles image capture. The result arrives with
                // request code BUNDLE_CODE_CAMERA.
                startActivityForResult(this, BUNDLE_CODE_CAMERA)
            }
        }
    }catch (e:Exception){
        "CAMERA".print("相机调用失败")
        e.printStackTrace()
    }
}

/** ALBUM REQUEST */
fun Activity.openAlbum(){
    try {
        // The picked image comes back in onActivityResult with request code BUNDLE_CODE_ALBUM.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), BUNDLE_CODE_ALBUM)
    }catch (e:Exception){
        "ALBUM".print("相册调用失败")
        e.printStackTrace()
    }
}

/* ——————————————————————————————————————— INTENT EXTENSION —————————————————————————————————————————————————————— */

/**
 * 获取Intent中传递的参数
 *
 * @param key 参数名称
 */
fun Intent.getInt(key:String):Int{
    // A missing key gives 0. It reads the "Int"-prefixed key that putInt writes.
    return getIntExtra("Int$key", 0)
}

fun Intent.getString(key:String):String{
    // An absent extra becomes "", so callers never see null here.
    return getStringExtra("String$key") ?: ""
}

fun Intent.getBoolean(key:String):Boolean{
    return getBooleanExtra("Boolean$key",false)
}

fun Intent.getSerializable(key:String):Serializable?{
    // Returns null when nothing was stored under the "Serializable"-prefixed key.
    return getSerializableExtra("Serializable$key")
}

/**
 * 在Intent中设置值
 *
 * @param key 参数key
 * @param value 参数value
 */
fun Intent.putInt(key:String, value:Int){

    putExtra("Int$key",value)
}

fun Intent.putString(key:String, value:String?){
    // A null value stores nothing, so a later getString returns "".
    value?.let{
        putExtra("String$key",value)
    }
}

fun Intent.putBoolean(key:String, value: Boolean){
    putExtra("Boolean$key",value)
}

fun Intent.putSerializable(key: String, value: Serializable){
    putExtra("Serializable$key",value)
}
