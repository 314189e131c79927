// Stand-in for the AppMetrica analytics SDK: logs what it is given and sends nothing.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

object YandexMetrica {
    fun activate(context: Context, config: YandexMetricaConfig) {
        Log.i("YandexMetrica", "activate ${context.packageName}: ${config.apiKey}")
    }

    fun enableActivityAutoTracking(application: Application) {
        Log.i("YandexMetrica", "activity auto tracking: ${application.packageName}")
    }

    fun reportEvent(eventName: String) {
        Log.i("YandexMetrica", "reportEvent: $eventName")
    }
}
