/*
 * Receives a status code string sent by page JavaScript, and the custom WebView implements it.
 */
package com.ma.webviewlib

interface JSCallback {
    fun sendStatusCode(status: String)
}
