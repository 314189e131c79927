/*
 * Robolectric tests of app start. They check the SDK setup through log lines, the splash handing
 * over to the consent screen, and the main screen's WebView, full-screen flags and pause
 * behaviour.
 */
package com.galvinex.love

import android.os.Looper
import android.webkit.WebView
import com.landatro.gdprs.GDPRSBuilder
import com.landatro.gdprs.ui.WebViewActivity
import com.ma.loader.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appStartSetsUpPushAnalyticsAndAttribution() {
        val app = RuntimeEnvironment.getApplication()
        // Logs are flattened to "tag: message" so that one prefix and suffix check covers both
        // parts. The keys come from string resources, so the test holds for any key values.
        val logs = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }
        assertTrue(logs.any { it.startsWith("OneSignal: init") })
        assertTrue(logs.any { it.startsWith("YandexMetrica: activate") && it.endsWith(app.getString(R.string.key_appmetrica)) })
        assertTrue(logs.any { it.startsWith("AppsFlyer: init") && it.endsWith(app.getString(R.string.key_appsflyer)) })
        // An error entry from the attribution side is also expected at startup.
        assertTrue(logs.any { it.startsWith("AppsFlyer_5.4.0: error") })
    }

    @Test
    fun splashHandsOverToConsentScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash must start the consent screen, set HEARTS as GDPRSBuilder's loader and finish
        // itself.
        assertEquals(WebViewActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertEquals(Loader.Type.HEARTS, GDPRSBuilder.loader)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenShowsPageFullScreenAndBlanksItOnPause() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash runs first so that GDPRSBuilder holds the app intent. Otherwise getAppIntent
        // would throw.
        val controller = Robolectric.buildActivity(MainActivity::class.java, GDPRSBuilder.getAppIntent()).setup()
        val main = controller.get()
        val web = main.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/index.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)

        // Idling 1.5 s lets the queued main-thread work apply the system UI flags, which must
        // equal main.flags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(main.flags, main.window.decorView.systemUiVisibility)

        controller.pause()
        // Pausing loads an empty URL, so the page is blanked.
        assertEquals("", shadowOf(web).lastLoadedUrl)

        controller.stop()
        // After stop, the flags are cleared by hand and must stay cleared, so nothing queued
        // applies them again.
        main.window.decorView.systemUiVisibility = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(0, main.window.decorView.systemUiVisibility)
    }
}
