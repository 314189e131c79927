/*
 * A WebView subclass that reports page events to its hosting Context, which must implement
 * Callback. At each page start it shows a loading state and runs the script read from the
 * injection asset. Page JavaScript can call back through the Android interface with a status code,
 * and codes above 400 become an error callback. Load errors, navigations and file-chooser requests
 * are also forwarded to the callback, which is set while the view is attached to a window and
 * cleared on detach.
 */
package com.ma.webviewlib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import java.io.InputStream

class WebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : android.webkit.WebView(context, attrs, defStyleAttr), JSCallback {

    /**
     * Registered under the Android name in init, so calls from JavaScript are routed back to this
     * view's sendStatusCode.
     */
    var jsCallback = JSCallbackReceiver(this)

    var callback: Callback? = null

    interface Callback {
        fun showLoadingState()
        fun showContent()
        fun showError(url: String)
        fun uploadFiles(filePathCallback: ValueCallback<Array<Uri>>)
        fun showErrorStatusCode(url: String?, code: String)
        fun redirect(url: String)
    }

    /**
     * Built once at construction by wrapping the asset text as an immediately invoked function in
     * a javascript: URL. If reading fails, injectJS returns null and the string becomes
     * "javascript: (null)()".
     */
    var injectJS = "javascript: " + "(${injectJS()})()"

    init {
        overScrollMode = android.view.View.OVER_SCROLL_ALWAYS
        setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
        // jsCallback is already initialized here because property initializers and init blocks run
        // in declaration order.
        addJavascriptInterface(jsCallback, JS_CALLBACK_CLASS_NAME)
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Appends a marker to the existing user agent rather than replacing it.
            userAgentString += " MobileAppClient/Android/0.9"
            Log.i("TEST2", "user agent = $userAgentString")
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        isFocusableInTouchMode = true

        android.webkit.WebView.setWebContentsDebuggingEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(this, true)
            cookieManager.setAcceptCookie(true)
        }
        webViewClient = getCustomWebViewClient()

        webChromeClient = getCustomChromeClient()
    }

    /**
     * Reads the whole asset and decodes it as UTF-8, which is Kotlin's default for
     * String(ByteArray). Any exception is printed and null is returned.
     */
    private fun injectJS(): String?{
        try{
            val inputStream: InputStream = context.assets.open(INJECTION_JS_URI)
            val buffer = inputStream.readBytes()
            val javaScript = String(buffer)
            inputStream.close()
            Log.i("JS", "success read JS file")
            return javaScript
        } catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The cast throws ClassCastException when the view's context does not implement Callback.
        callback = context as Callback
    }

    override fun onDetachedFromWindow() {
        callback = null
        super.onDetachedFromWindow()
    }

    private fun getCustomWebViewClient() = object : WebViewClient() {

        override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            callback?.showLoadingState()
            // Runs the injected script as soon as a page starts, before onPageFinished reports the
            // content.
            view?.loadUrl(injectJS)
        }

        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
            super.onPageFinished(view, url)
            callback?.showContent()
        }

        override fun onReceivedError(
            view: android.webkit.WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // This older overload reports only host-lookup failures to the callback, and every
            // other code is only logged.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                callback?.showError(view.url ?: "")
            }
            Log.e(javaClass.name, "onReceivedError: $errorCode")
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: android.webkit.WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            Log.e("onReceivedError", request.toString())
            Log.e("onReceivedError", error.toString())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, main-frame failures and host-lookup failures in any
                // subresource both show the error. Below 23, only main-frame failures do.
                if (request.isForMainFrame || error.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    callback?.showError(view.url ?: "")
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.e(
                        javaClass.name,
                        "onReceivedError: ${view.url}|${request.isRedirect}|${request.isForMainFrame}|${error.errorCode}"
                    )
                }
            } else {
                if (request.isForMainFrame) {
                    callback?.showError(view.url ?: "")
                }
            }

            super.onReceivedError(view, request, error)

        }

        override fun shouldOverrideUrlLoading(
            view: android.webkit.WebView?,
            url: String
        ): Boolean {
            Log.e("shouldOverrideUrl", url)
            // Every navigation is reported to redirect, and returning false still lets the WebView
            // load the URL itself.
            callback?.redirect(url)
            return false
        }

    }

    private fun getCustomChromeClient() = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: android.webkit.WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true means the callback now holds filePathCallback and is responsible for
            // invoking it.
            callback?.uploadFiles(filePathCallback)
            return true
        }

    }

    override fun sendStatusCode(status: String) {
        // toInt throws NumberFormatException on non-numeric text. For example, "404" triggers
        // showErrorStatusCode, while "400" does not, because the check is strictly greater than
        // 400.
        if (status.toInt() > 400) {
            callback?.showErrorStatusCode(url, status)
        }
    }
}
