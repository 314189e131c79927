package com.galvinex.love

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts the app as Android does (App, then the launcher activity), follows the activities it opens
// and prints the screen that shows and the URL its WebView loads. Run by the README's start command.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // With no launcher activity the loop never runs, and reading activity throws.
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        lateinit var activity: Activity
        // Each started activity is followed until one starts no other; that last one is the screen
        // shown.
        while (intent != null) {
            println("Opens ${intent.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // Passing the intent lets each activity see the extras it was started with.
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen: ${activity.javaClass.name}")
        // Prints null when the view tree holds no WebView or nothing was loaded.
        println("WebView loads: ${findWebView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }}")
    }

    /**
     * Searches depth-first and returns the first WebView found.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }
}
