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
    // Permissions not listed here use request code 0, which permissionResult ignores.
    val i = when(permission){
        "android.permission.CAMERA" -> 111
        "android.permission.WRITE_EXTERNAL_STORAGE" -> 222
        "android.permission.CALL_PHONE" -> 333
        else ->  0
    }

    val s = arrayOf(permission)

    // Throws when the fragment is not attached.
    val hasPermission = ActivityCompat.checkSelfPermission(context!!, permission)

    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        // The rationale toast appears only after an earlier denial. The request is still sent
        // right after it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission))toast(message)
        // The fragment's own requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(s, i)
    } else {
        // done runs at once only if the permission is already granted. After a request, it runs
        // through permissionResult.
        done.invoke()
    }

}

fun Activity.permission(permission: String, message: String, done: () -> Unit){
    // Same mapping as the Fragment version, plus REQUEST_INSTALL_PACKAGES as 444.
    val i = when(permission){
        "android.permission.CAMERA" -> 111
        "android.permission.WRITE_EXTERNAL_STORAGE" -> 222
        "android.permission.CALL_PHONE" -> 333
        "android.permission.REQUEST_INSTALL_PACKAGES" -> 444
        else ->  0
    }

    val s = arrayOf(permission)

    val hasPermission = ActivityCompat.checkSelfPermission(this, permission)

    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))toast(message)
        ActivityCompat.requestPermissions(this, s, i)
    } else {
        done.invoke()
    }
}

/* ——————————————————————————————————————— PERMISSION RESULT PROCESS #INLINE#    —————————————————————————————————————————————————————— */

inline fun AppCompatActivity.permissionResult(requestCode: Int, grantResults: IntArray, done: (Int) -> Unit) {
    "REQUEST".print("$requestCode")
    // Only one permission is requested at a time, so grantResults[0] decides. An empty array, as
    // from a cancelled request, counts as a denial. Unknown codes are ignored.
    if (requestCode == 111) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 222) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 333) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 444) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    }
}

inline fun Fragment.permissionResult(requestCode: Int, grantResults: IntArray, done: (Int) -> Unit) {
    "REQUEST".print("$requestCode")
    // Same rule as the activity version: done gets the code only when the first result is granted.
    if (requestCode == 111) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 222) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 333) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    } else if (requestCode == 444) {
        if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return
        else done.invoke(requestCode)
    }
}
