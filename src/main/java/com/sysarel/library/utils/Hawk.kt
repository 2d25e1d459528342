/*
 * Wraps one private SharedPreferences file in a singleton with typed put, get and remove helpers,
 * and builds named user-data accessors on top of them. Each typed helper prefixes the key with its
 * type name, so one logical key stored as String and as Int lands in two separate entries. init
 * must run before any other call.
 */
package com.sysarel.library.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharePreferences 缓存
 */
object Hawk {
    /**
     * Assigned only by init; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var sharePreferences: SharedPreferences

    fun init() {
        sharePreferences = appContext.getSharedPreferences("FARM_DATA", Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String?) {
        // A null value is stored as an empty string, so afterwards it reads the same as a key that
        // was never set.
        sharePreferences.edit().putString("String-$key", value ?: "").apply()
    }

    fun getString(key: String): String {
        // The default is non-null, so the !! does not fail for a missing key, which reads as an
        // empty string.
        return sharePreferences.getString("String-$key", "")!!
    }

    fun removeString(key: String) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // following get already sees the removal.
        sharePreferences.edit().remove("String-$key").apply()
    }

    fun putInt(key: String, value: Int) {
        sharePreferences.edit().putInt("Int-$key", value).apply()
    }

    fun getInt(key: String): Int {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from no value.
        return sharePreferences.getInt("Int-$key", -1)
    }

    fun removeInt(key: String) {
        sharePreferences.edit().remove("Int-$key").apply()
    }

    fun putFloat(key: String, value: Float) {
        sharePreferences.edit().putFloat("Float-$key", value).apply()
    }

    fun getFloat(key: String): Float {
        // As with getInt, -1F means absent and collides with a stored -1F.
        return sharePreferences.getFloat("Float-$key", -1F)
    }

    fun removeFloat(key: String) {
        sharePreferences.edit().remove("Float-$key").apply()
    }

    /** 用户数据 **/
    fun putToken(token: String) = putString("TOKEN", token)//设置用户Token

    fun getToken(): String = getString("TOKEN")//获取用户Token

    fun removeToken() = removeString("TOKEN")//移除用户Token

    fun putUserId(userId: String) = putString("USER_ID", userId)//设置用户ID

    fun getUserId(): String = getString("USER_ID")//获取用户ID

    fun removeUserId() = removeString("USER_ID")//移除用户ID

    fun putUserIcon(userIcon: String) = putString("USER_ICON", userIcon)//设置用户头像

    fun getUserIcon(): String = getString("USER_ICON")//获取用户头像

    fun removeUserIcon() = removeString("USER_ICON")//移除用户头像

    fun putUserName(userName: String) = putString("USER_NAME", userName)//设置用户姓名

    fun getUserName(): String = getString("USER_NAME")//获取用户姓名

    fun removeUserName() = removeString("USER_NAME")//移除用户姓名

    fun putUserPhone(userPhone: String) = putString("USER_PHONE", userPhone)//设置用户手机号

    fun getUserPhone(): String = getString("USER_PHONE")//获取用户手机号

    fun removeUserPhone() = removeString("USER_PHONE")//移除用户手机号

    fun putUserPwd(userPwd: String) = putString("USER_PWD", userPwd)//设置用户密码

    fun getUserPwd(): String = getString("USER_PWD")//获取用户密码

    fun removeUserPwd() = removeString("USER_PWD")//移除用户密码

    fun putMarket(market: Float) = putFloat("MARKET", market)//设置行情系数

    fun getMarket(): Float = getFloat("MARKET")//获取行情系数

    fun removeMarket() = removeFloat("MARKET")//移除行情系数

    fun putShareCode(shareCode: String) = putString("SHARE_CODE", shareCode)//设置推荐码

    fun getShareCode(): String = getString("SHARE_CODE")//获取推荐码

    fun removeShareCode() = removeString("SHARE_CODE")//移除推荐码

    /**
     * Clears token, icon, name, ID, share code and accept ID; phone, password and market entries
     * stay stored.
     */
    fun removeUserInfo() {

        removeToken()

        removeUserIcon()

        removeUserName()

        removeUserId()

        removeShareCode()

        removeAcceptId()
    }

    /**
     * Stored as an Int under its own prefix, apart from the String user fields.
     */
    fun putAcceptId(acceptId: Int) = putInt("ACCEPT_ID", acceptId)

    fun getAcceptId(): Int = getInt("ACCEPT_ID")

    fun removeAcceptId() = removeInt("ACCEPT_ID")
}
