// Stand-in for Google Mobile Ads (not served by the registries this project can reach): only the
// members the app calls. No network and no real ads; the banner is a plain placeholder box.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    var isInitialized = false
        private set

    fun initialize(context: Context) {
        isInitialized = true
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** Shows a solid box with the word "Ad" where the banner would be. */
class AdView(context: Context) : TextView(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0x33, 0x33, 0x33))
        setTextColor(Color.WHITE)
    }

    fun loadAd(request: AdRequest) {}

    fun destroy() {}
}
