/*
 * Holds the shared setup for the consent flow in one singleton. init stores the app intent and
 * URL, and setLoader and sendEvent store the loader type and event sender. build then opens the
 * consent screen and finishes the calling activity. Assigning message passes each non-null value
 * to the stored sender.
 */
package com.landatro.gdprs

import android.app.Activity
import android.content.Intent
import com.landatro.gdprs.ui.WebViewActivity
import com.ma.loader.Loader

object GDPRSBuilder {
    /**
     * Only init sets this. Because it is lateinit, calling getAppIntent before init throws.
     */
    private lateinit var appIntent: Intent
    private var eventSender: ((String) -> Unit)? = null

    var url: String? = null
    var loader: Loader.Type? = null

    // The consent page's events, handed to the sender given to sendEvent
    var message: String? = null
        set(value) {
            field = value
            // A null value is stored but not forwarded. If sendEvent has not been called yet, the
            // value is kept and nothing is sent.
            value?.let { eventSender?.invoke(it) }
        }

    fun init(appIntent: Intent, url: String) = apply {
        this.appIntent = appIntent
        this.url = url
    }

    fun setLoader(type: Loader.Type) = apply { loader = type }

    fun sendEvent(sender: (String) -> Unit) = apply { eventSender = sender }

    fun getAppIntent() = appIntent

    fun build(activity: Activity) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java))
        activity.finish()
    }
}
