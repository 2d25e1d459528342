/*
 * Two String extensions taking a message; both bodies are empty.
 */
package com.sysarel.library.utils

fun String.print(msgLog:String){
}

fun String.warn(msgWarn:String){
}
