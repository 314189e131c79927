/*
 * Serves a WebView file chooser. uploadFilesAct keeps the page's callback and opens a system
 * picker for any openable content. onActivityResult then answers that callback with the outcome.
 */
package com.landatro.webviewactivity

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity

open class WebViewActivity : AppCompatActivity() {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun uploadFilesAct(filePathCallback: ValueCallback<Array<Uri>>) {
        this.filePathCallback = filePathCallback
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked Uri is passed as a one-element array. A non-OK result or an intent without data
        // passes null.
        filePathCallback?.onReceiveValue(data?.data.takeIf { resultCode == RESULT_OK }?.let { arrayOf(it) })
        // Cleared so a later result cannot answer the same callback a second time.
        filePathCallback = null
    }
}
