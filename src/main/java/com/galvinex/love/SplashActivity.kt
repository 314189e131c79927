/*
 * Hands control to a builder from an external library. It passes an intent for MainActivity as the
 * next screen, a landing URL, a hearts loader type and a hook that forwards each event string to
 * AppMetrica.
 */
package com.galvinex.love

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ma.loader.Loader
import com.landatro.gdprs.GDPRSBuilder
import com.yandex.metrica.YandexMetrica

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GDPRSBuilder.init(
            Intent(this, MainActivity::class.java),
            "https://landing.example/rd2/8IgwK2/"
        )
            .setLoader(Loader.Type.HEARTS)
            .sendEvent { YandexMetrica.reportEvent(it) }
            .build(this)
    }
}
