/*
 * Robolectric tests of the consent screen, each reached through the intent the splash starts. They
 * cover the URL built from locale and operator and skipping the page once consent is saved. They
 * also cover accept, decline and event forwarding through the "Android" bridge, load and error
 * states, redirects with back navigation, and the file chooser round trip.
 */
package com.landatro.gdprs.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebViewClient
import android.widget.TextView
import com.galvinex.love.MainActivity
import com.galvinex.love.SplashActivity
import com.landatro.gdprs.GDPRSBuilder
import com.landatro.gdprs.R
import com.landatro.gdprs.js.JavascriptInterface
import com.ma.loader.Loader
import com.ma.webviewlib.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Builds the consent activity from the intent the splash started, so GDPRSBuilder is set up as
     * it is in the app.
     */
    private fun consent(): WebViewActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    private val WebViewActivity.web get() = findViewById<WebView>(R.id.web)
    /**
     * The bridge the activity registers under the name "Android", which page scripts call.
     */
    private val WebViewActivity.page get() = shadowOf(web).getJavascriptInterface("Android") as JavascriptInterface

    /**
     * Fires onPageFinished by hand, since the test WebView loads nothing.
     */
    private fun WebViewActivity.pageFinished() = shadowOf(web).webViewClient.onPageFinished(web, null)

    private fun WebViewActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Checks the handover to the app: MainActivity is started and this activity is finishing.
     */
    private fun WebViewActivity.opensApp() {
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component?.className)
        assertTrue(isFinishing)
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun firstRunLoadsConsentPageForLocaleAndOperatorWithHeartsLoader() {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        // The operator name is set before the activity is built. The expected URL shows the
        // language taken from the locale and spaces in the operator name turned into underscores.
        shadowOf(telephony).setNetworkOperatorName("Free Mobile")
        val activity = consent()
        assertEquals("https://landing.example/rd2/8IgwK2/gdpr-s?language=fr&mno=Free_Mobile", shadowOf(activity.web).lastLoadedUrl)
        assertTrue(activity.visible(R.id.progress_bar))
        assertEquals(Loader.Type.HEARTS, activity.findViewById<Loader>(R.id.progress_bar).loaderType)
        assertNotNull(activity.page)
    }

    @Test
    @Config(qualifiers = "fr")
    fun localeWithoutCountryStillLoadsConsentPage() {
        // With a language but no country, both the language and mno parameters come out empty, yet
        // the page still loads.
        assertEquals("https://landing.example/rd2/8IgwK2/gdpr-s?language=&mno=", shadowOf(consent().web).lastLoadedUrl)
    }

    @Test
    fun consentGivenBeforeOpensAppWithoutPage() {
        // commit writes synchronously, so the flag is in place before the splash starts the
        // consent screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("local", Context.MODE_PRIVATE)
            .edit().putBoolean("gdprWasOpened", true).commit()
        val activity = consent()
        // When consent is already stored, no URL is loaded at all.
        assertNull(shadowOf(activity.web).lastLoadedUrl)
        activity.opensApp()
    }

    @Test
    fun acceptSavesConsentAndOpensApp() {
        val activity = consent()
        activity.page.acceptGDPR()
        // Accept stores gdprWasOpened in the "local" preferences, the same flag the skip test
        // presets.
        assertTrue(activity.getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean("gdprWasOpened", false))
        activity.opensApp()
    }

    @Test
    fun declineShowsSnackbar() {
        val activity = consent()
        activity.page.declineGDPR()
        // Idling lets the queued main-thread work that shows the snackbar run before the view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.decline_gdpr), text.text.toString())
    }

    @Test
    fun pageEventsReachEventSender() {
        val activity = consent()
        activity.page.didShowGDPR()
        // message holds the last event name. The reportEvent logs show both events reaching
        // analytics in order.
        assertEquals("didShowGDPR", GDPRSBuilder.message)
        activity.page.didShowAdv()
        val events = ShadowLog.getLogsForTag("YandexMetrica").map { it.msg }
        assertEquals(listOf("reportEvent: didShowGDPR", "reportEvent: didShowAdv"), events.filter { it.startsWith("reportEvent") })
    }

    @Test
    fun pageStatesFollowLoadingContentAndConnectionErrors() {
        val activity = consent()
        // Finishing the page swaps the loader for the WebView.
        activity.pageFinished()
        assertTrue(activity.visible(R.id.web))
        assertFalse(activity.visible(R.id.progress_bar))

        @Suppress("DEPRECATION")
        shadowOf(activity.web).webViewClient.onReceivedError(activity.web, WebViewClient.ERROR_HOST_LOOKUP, null, null)
        assertTrue(activity.visible(R.id.layout_no_internet))
        assertTrue(activity.visible(R.id.btn_refresh))
        assertEquals(activity.getString(R.string.text_no_internet), activity.findViewById<TextView>(R.id.tv_no_internet).text)

        // Retry hides the offline layout, shows the loader again and reloads exactly once.
        activity.findViewById<View>(R.id.btn_refresh).performClick()
        assertTrue(activity.visible(R.id.progress_bar))
        assertFalse(activity.visible(R.id.layout_no_internet))
        assertEquals(1, shadowOf(activity.web).reloadInvocations)
    }

    @Test
    fun statusCodeAbove400ShowsServerError() {
        val activity = consent()
        // The injected script must call Android.sendStatusCode, so the page reports its HTTP
        // status back to the activity.
        assertTrue(activity.web.injectJS.contains("Android.sendStatusCode"))
        activity.pageFinished()
        // A status of 400 keeps the page visible, while 500 shows the error layout with the server
        // message and no retry button.
        activity.web.jsCallback.sendStatusCode("400")
        assertTrue(activity.visible(R.id.web))

        activity.web.jsCallback.sendStatusCode("500")
        assertTrue(activity.visible(R.id.layout_no_internet))
        assertFalse(activity.visible(R.id.btn_refresh))
        assertEquals(activity.getString(R.string.server_error_message), activity.findViewById<TextView>(R.id.tv_no_internet).text)
    }

    @Test
    fun redirectLoadsInPlaceAndBackWalksHistoryThenCloses() {
        val activity = consent()
        val next = "https://landing.example/next"
        // An overridden navigation loads the new URL in the same WebView and shows the loader
        // again.
        shadowOf(activity.web).webViewClient.shouldOverrideUrlLoading(activity.web, next)
        assertEquals(next, shadowOf(activity.web).lastLoadedUrl)
        assertTrue(activity.visible(R.id.progress_bar))

        // Two entries give the WebView history to step back through. The first back press goes
        // back in it, and the second finishes the activity.
        shadowOf(activity.web).pushEntryToHistory(activity.web.url)
        shadowOf(activity.web).pushEntryToHistory(next)

        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsPickedFileOrNullToPage() {
        val activity = consent()
        val received = mutableListOf<Array<Uri>?>()
        val file = Uri.parse("content://files/photo.jpg")
        // Runs the chooser twice. A picked file comes back as a one-element array, and a cancelled
        // pick with no data comes back as null.
        for ((result, data) in listOf(Activity.RESULT_OK to Intent().setData(file), Activity.RESULT_CANCELED to null)) {
            shadowOf(activity.web).webChromeClient.onShowFileChooser(activity.web, ValueCallback { received += it }, null)
            // Each onShowFileChooser must start a GET_CONTENT picker for a result. receiveResult
            // then delivers the outcome through onActivityResult.
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            shadowOf(activity).receiveResult(chooser.intent, result, data)
        }
        assertArrayEquals(arrayOf(file), received[0])
        assertNull(received[1])
    }
}
