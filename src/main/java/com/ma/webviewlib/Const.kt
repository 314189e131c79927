/*
 * Names shared by the custom WebView: the JavaScript interface name and the asset file injected
 * into pages.
 */
package com.ma.webviewlib

const val JS_CALLBACK_CLASS_NAME = "Android"
const val INJECTION_JS_URI = "injection.js"
