// Stand-in for the OneSignal push SDK 3.x: only the calls App makes; it logs the setup and sends no push.
package com.onesignal

import android.content.Context
import android.util.Log

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    class Builder(private val context: Context) {
        private var inFocusDisplaying: OSInFocusDisplayOption? = null
        private var unsubscribe = false

        fun inFocusDisplaying(option: OSInFocusDisplayOption) = apply { inFocusDisplaying = option }

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = apply { unsubscribe = set }

        fun init() {
            Log.i("OneSignal", "init ${context.packageName}: inFocusDisplaying=$inFocusDisplaying, unsubscribe=$unsubscribe")
        }
    }

    fun startInit(context: Context) = Builder(context)
}
