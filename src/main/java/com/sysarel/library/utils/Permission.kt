/*
 * Wraps the runtime permission flow. permission() maps known permission names to request codes. If
 * the permission is already granted, it runs done at once; otherwise it may toast the rationale
 * and then requests the permission without calling done. The system's answer arrives in the host's
 * onRequestPermissionsResult, and the caller forwards it to permissionResult. permissionResult
 * invokes done with the code only for the four known codes, and only when the first result is
 * granted.
 */
package com.sysarel.library.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/* ——————————————————————————————————————— PERMISSION CHECKED  —————————————————————————————————————————————————————— */

/**
 * Permission CHECK / REQUEST
 */
fun Fragment.permission(permission: String, message: String, done: () -> Unit){
    // Unknown permissions are requested with code 0. Unlike the Activity version,
    // REQUEST_INSTALL_PACKAGES is not mapped here.
    val requestCode = when(permission){
        "android.permission.CAMERA" -> PERMISSION_CODE_CAMERA
        "android.permission.WRITE_EXTERNAL_STORAGE" -> PERMISSION_CODE_WRITE
        "android.permission.CALL_PHONE" -> PERMISSION_CODE_CALL
        else ->  0
    }

    // context!! and activity!! require the fragment to be attached.
    val hasPermission = ActivityCompat.checkSelfPermission(context!!, permission)

    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        // The rationale toast appears only when the system reports that the user declined before.
        // The request is sent either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission))toast(message)
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(arrayOf(permission), requestCode)
    } else {
        // done runs synchronously only on this already-granted path.
        done.invoke()
    }

}

fun Activity.permission(permission: String, message: String, done: () -> Unit){
    // Same mapping as the Fragment version, plus REQUEST_INSTALL_PACKAGES.
    val requestCode = when(permission){
        "android.permission.CAMERA" -> PERMISSION_CODE_CAMERA
        "android.permission.WRITE_EXTERNAL_STORAGE" -> PERMISSION_CODE_WRITE
        "android.permission.CALL_PHONE" -> PERMISSION_CODE_CALL
        "android.permission.REQUEST_INSTALL_PACKAGES" -> PERMISSION_CODE_INSTALL
        else ->  0
    }

    val hasPermission = ActivityCompat.checkSelfPermission(this, permission)

    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))toast(message)
        // The answer is delivered to this activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    } else {
        done.invoke()
    }
}

/* ——————————————————————————————————————— PERMISSION RESULT PROCESS #INLINE#    —————————————————————————————————————————————————————— */

inline fun AppCompatActivity.permissionResult(requestCode: Int, grantResults: IntArray, done: (Int) -> Unit) {
    "REQUEST".print("$requestCode")
    // Only grantResults[0] is checked, which matches the single-permission requests above. An
    // empty array, as from an interrupted request, returns without calling done.
    if (requestCode == PERMISSION_CODE_CAMERA) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_WRITE) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_CALL) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_INSTALL) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    }
}

/**
 * Same logic as the AppCompatActivity version, for results delivered to a Fragment.
 */
inline fun Fragment.permissionResult(requestCode: Int, grantResults: IntArray, done: (Int) -> Unit) {
    "REQUEST".print("$requestCode")
    if (requestCode == PERMISSION_CODE_CAMERA) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_WRITE) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_CALL) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == PERMISSION_CODE_INSTALL) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    }
}
