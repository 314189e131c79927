/*
 * Shows a consent web page on first launch and hands off to the host app once consent is stored.
 * onCreate checks a saved flag and, if it is set, starts the app at once; otherwise it builds a
 * URL from the configured base, the locale's country and the network operator, then loads it with
 * a script bridge attached. The web view and the bridge call back into this activity, which
 * switches among three views: the loader, the web view and the error panel. A shared error flag is
 * cleared by loadingState and set by both error handlers, so showContent cannot reveal the page
 * after a failure.
 */
package com.landatro.gdprs.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.ma.loader.Loader
import com.ma.webviewlib.WebView
import com.landatro.gdprs.GDPRSBuilder
import com.landatro.gdprs.R
import com.landatro.gdprs.js.GdprsCallback
import com.landatro.gdprs.js.JavascriptInterface
import com.neovisionaries.i18n.CountryCode

class WebViewActivity: com.landatro.webviewactivity.WebViewActivity(), WebView.Callback, GdprsCallback {

    /**
     * Main-thread handler; both error handlers drop every pending callback and message on it.
     */
    internal val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var error = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // The null case is only logged, and the !! below then throws, so a loader must be
        // configured before this activity starts.
        if (GDPRSBuilder.loader == null) {
            Log.e("GDPRS_LIB", "Loader type = null")
        }
        findViewById<Loader>(R.id.progress_bar).loaderType = GDPRSBuilder.loader!!
        loadingState()

        findViewById<MaterialButton>(R.id.btn_refresh).setOnClickListener {
            loadingState()
            findViewById<WebView>(R.id.web).reload()
        }

        // acceptGDPR sets this flag, and once it is true the consent page is skipped on every
        // later launch.
        val sp = getSharedPreferences("local", Context.MODE_PRIVATE)
        val openedBefore = sp.getBoolean("gdprWasOpened", false)
        if (openedBefore) {
            startApp()
        }
        else {
            val tel = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val operatorName = tel.networkOperatorName
            // For example, a de_DE locale gives "DEU", lowered to "deu", which the lookup maps to
            // "de"; a country the lookup does not match leaves lang empty.
            val countryCode = resources.configuration.locale.isO3Country.toLowerCase()
            val lang = CountryCode.getByCodeIgnoreCase(countryCode)?.alpha2?.toLowerCase() ?: ""

            if (GDPRSBuilder.url == null) {
                Log.e("GDPRS_LIB", "URL = null")
            }
            // The base URL is joined without a separator, and spaces in the operator name become
            // underscores, so "Big Net" is sent as mno=Big_Net.
            val link = GDPRSBuilder.url + "gdpr-s?language=$lang&mno=${operatorName.replace(" ", "_")}"
            Log.d("GDPRS_LIB", link)

            // The bridge is registered under "Android" before loading, so the page's scripts can
            // reach it from the first load.
            findViewById<WebView>(R.id.web).addJavascriptInterface(JavascriptInterface(this), "Android")
            findViewById<WebView>(R.id.web).loadUrl(link)
        }

    }

    override fun onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (findViewById<WebView>(R.id.web).canGoBack()) {
            findViewById<WebView>(R.id.web).goBack()
        }
        else {
            super.onBackPressed()
        }
    }

    override fun redirect(url: String) {
        findViewById<WebView>(R.id.web).loadUrl(url)
        // Entering the loading state clears the error flag, so the next showContent can reveal the
        // new page.
        loadingState()
    }

    override fun showContent() {
        // After an error, content stays hidden until loadingState runs again.
        if (!error) {
            findViewById<Loader>(R.id.progress_bar).visibility = View.GONE
            findViewById<WebView>(R.id.web).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_no_internet).visibility = View.INVISIBLE
        }
    }

    override fun showErrorStatusCode(url: String?, code: String) {
        error = true
        handler.removeCallbacksAndMessages(null)
        findViewById<Loader>(R.id.progress_bar).visibility = View.GONE
        findViewById<WebView>(R.id.web).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.layout_no_internet).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.error_img).setImageResource(R.drawable.rect_alert)
        findViewById<TextView>(R.id.tv_no_internet).setText(R.string.server_error_message)
        // Unlike showError, the refresh button is hidden here, leaving no retry for a server
        // error.
        findViewById<MaterialButton>(R.id.btn_refresh).visibility = View.GONE

    }

    override fun showError(url: String) {
        error = true
        handler.removeCallbacksAndMessages(null)
        findViewById<Loader>(R.id.progress_bar).visibility = View.GONE
        findViewById<WebView>(R.id.web).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.layout_no_internet).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.error_img).setImageResource(R.drawable.img_no_internet_connection)
        findViewById<TextView>(R.id.tv_no_internet).setText(R.string.text_no_internet)
        // Refresh resets to loading and reloads, so a later showContent can recover the view.
        findViewById<MaterialButton>(R.id.btn_refresh).visibility = View.VISIBLE

    }

    override fun showLoadingState() {
        loadingState()
    }

    override fun uploadFiles(filePathCallback: ValueCallback<Array<Uri>>) {
        uploadFilesAct(filePathCallback)
    }

    private fun loadingState() {
        error = false
        findViewById<Loader>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<WebView>(R.id.web).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_no_internet).visibility = View.INVISIBLE

    }

    override fun acceptGDPR() {
        val sp = getSharedPreferences("local", Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Both flags are written in one batch; only gdprWasOpened is read in this activity.
        editor.putBoolean("first_launch", false)
        editor.putBoolean("gdprWasOpened", true)
        editor.apply()

        startApp()
    }

    override fun declineGDPR() {
        // Declining only shows a message; nothing is stored, so the page stays open and asks
        // again.
        Snackbar.make(findViewById<WebView>(R.id.web), R.string.decline_gdpr, Snackbar.LENGTH_LONG).show()
    }

    override fun didShowAdv() {
        GDPRSBuilder.message = "didShowAdv"
    }

    override fun didShowGDPR() {
        GDPRSBuilder.message = "didShowGDPR"
    }

    private fun startApp() {
        startActivity(GDPRSBuilder.getAppIntent())
        // Finishing removes this activity, so pressing back in the app does not return to the
        // consent page.
        finish()
    }
}
