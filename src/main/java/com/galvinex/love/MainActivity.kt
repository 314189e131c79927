/*
 * Shows a bundled HTML page in a full-screen WebView and keeps the system bars hidden. The page
 * loads on every resume and is replaced by an empty URL on pause, so each return to the foreground
 * loads it from the start. While the activity is started, a handler re-applies the immersive flags
 * every 1.5 seconds until onStop clears its queue. onAttachedToWindow picks the flag set by
 * whether the display has a cutout.
 */
package com.galvinex.love

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    // Immersive full-screen flags, re-applied periodically from onStart
    var flags =
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    /**
     * Created on first use in onStart, which runs on the main thread, so the no-argument Handler
     * binds to the main looper.
     */
    val handler: Handler by lazy { Handler() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.web_view).settings.allowUniversalAccessFromFileURLs = true
        findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/index.html")
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.web_view).loadUrl("")
    }

    override fun onStart() {
        super.onStart()
        handler.postDelayed(object : Runnable {
            override fun run() {
                window.decorView.systemUiVisibility = flags

                // The runnable reposts itself, so it keeps firing every 1500 ms until onStop
                // clears the queue.
                handler.postDelayed(this, 1500)
            }
        }, 1500)
    }

    override fun onStop() {
        super.onStop()
        // Passing null removes every pending callback and message, which ends the repost loop
        // started in onStart.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cutout = window.decorView.rootWindowInsets.displayCutout
            if (cutout != null) {
                // With a cutout, FULLSCREEN is left out so the status bar stays visible. Because
                // flags is a field, every later tick of the loop also uses this reduced set.
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                window.decorView.systemUiVisibility = flags
            }
            if(cutout == null) {
                // Without a cutout, the window itself is made full screen instead.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }
}
