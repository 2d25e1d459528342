package com.sysarel.library.utils

/**
 * 常量
 */
const val PAGE_SIZE = 15
/**
 * Server status codes read from response bodies; 401 reuses the HTTP unauthorized number.
 */
const val HTTP_CODE_SUCCESS = 0//请求数据成功
const val HTTP_CODE_LOGOUT = 401//token失效
const val PERMISSION_CODE_CAMERA = 111//摄像头权限
const val PERMISSION_CODE_WRITE = 222//写入权限
const val PERMISSION_CODE_CALL = 333//调用权限
const val PERMISSION_CODE_INSTALL = 444//安装权限
/**
 * Request codes share values with permission codes; they are only distinct by being used in
 * different callbacks.
 */
const val BUNDLE_CODE_CAMERA = 333//调用系统照相机返回码
const val BUNDLE_CODE_ALBUM = 444//调用系统相册返回码
/**
 * Values sent to the server to say why an SMS code is requested.
 */
const val SMS_TYPE_REGISTER = 1//注册
const val SMS_TYPE_FORGOT_LOGIN_PASSWORD = 2//忘记登陆密码
const val SMS_TYPE_MODIFY_LOGIN_PASSWORD = 3//修改登陆密码
const val SMS_TYPE_MODIFY_PAY_PASSWORD = 4//修改支付密码
const val SMS_TYPE_UNBIND_DEVICE = 5//解绑设备
