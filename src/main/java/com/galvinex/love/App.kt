/*
 * Sets up three SDKs when the process starts: OneSignal push notifications, AppMetrica analytics
 * with automatic activity tracking, and AppsFlyer attribution. The AppsFlyer conversion and
 * app-open callbacks only write their data to the log. All keys are read from string resources.
 */
package com.galvinex.love

import android.app.Application
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init();

        YandexMetrica.activate(
            applicationContext,
            YandexMetricaConfig.newConfigBuilder(getString(R.string.key_appmetrica)).build()
        )
        YandexMetrica.enableActivityAutoTracking(this)

        AppsFlyerLib.getInstance().init(resources.getString(R.string.key_appsflyer), object :
            AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                // Each attribute is logged as key = value, and a null map logs nothing.
                data?.onEach { Log.i("AppsFlyer_5.4.0", "conversion_attribute:  ${it.key} = ${it.value}") }
            }

            override fun onConversionDataFail(error: String?) {
                Log.e("AppsFlyer_5.4.0", "error onAttributionFailure :  $error")
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
                data?.onEach { Log.d("AppsFlyer_5.4.0", "onAppOpen_attribute: ${it.key} = ${it.value}") }

            }

            override fun onAttributionFailure(error: String?) {
                Log.e("AppsFlyer_5.4.0", "error onAttributionFailure :  $error")
            }
        }, applicationContext)
        // Tracking starts after the init call above has registered the key and the listener.
        AppsFlyerLib.getInstance().startTracking(this)


    }
}
