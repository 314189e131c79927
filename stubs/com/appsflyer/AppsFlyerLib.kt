// Stand-in for the AppsFlyer SDK 5.4.0: logs the setup; with no attribution server to reach, tracking reports a failure.
package com.appsflyer

import android.content.Context
import android.util.Log

object AppsFlyerLib {
    private var listener: AppsFlyerConversionListener? = null

    fun getInstance() = this

    fun init(key: String, listener: AppsFlyerConversionListener, context: Context) {
        this.listener = listener
        Log.i("AppsFlyer", "init ${context.packageName}: $key")
    }

    fun startTracking(context: Context) {
        Log.i("AppsFlyer", "startTracking ${context.packageName}")
        listener?.onConversionDataFail("no attribution server is reachable")
    }
}
