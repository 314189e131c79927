/*
 * The four consent-page events that JavascriptInterface passes on to its holder.
 */
package com.landatro.gdprs.js

interface GdprsCallback {
    fun acceptGDPR()
    fun declineGDPR()
    fun didShowAdv()
    fun didShowGDPR()
}
