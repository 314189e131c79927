package com.ma.webviewlib

import android.webkit.JavascriptInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class JSCallbackReceiver(private val callback: JSCallback){

    // Called from JavaScript; forwarded to the callback on the main thread
    @JavascriptInterface
    fun sendStatusCode(status: String) = runBlocking(Dispatchers.Main.immediate){
        // runBlocking holds the JS bridge thread until the callback returns. Immediate dispatch
        // skips the hop when already on main.
        callback.sendStatusCode(status)
    }
}
