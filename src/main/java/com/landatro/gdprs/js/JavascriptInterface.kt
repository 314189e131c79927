/*
 * Bridges page JavaScript to a GdprsCallback. Each annotated method wraps the matching callback
 * call in runBlocking, so the calling thread waits until the callback returns.
 */
package com.landatro.gdprs.js

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class JavascriptInterface(private val callback: GdprsCallback) {

    // Called from the consent page; forwarded to the callback on the main thread
    @android.webkit.JavascriptInterface
    fun acceptGDPR() = runBlocking(Dispatchers.Main.immediate) { callback.acceptGDPR() }

    /**
     * Main.immediate runs the block straight away when the call already comes on the main thread,
     * instead of queueing it.
     */
    @android.webkit.JavascriptInterface
    fun declineGDPR() = runBlocking(Dispatchers.Main.immediate) { callback.declineGDPR() }

    @android.webkit.JavascriptInterface
    fun didShowAdv() = runBlocking(Dispatchers.Main.immediate) { callback.didShowAdv() }

    @android.webkit.JavascriptInterface
    fun didShowGDPR() = runBlocking(Dispatchers.Main.immediate) { callback.didShowGDPR() }
}
