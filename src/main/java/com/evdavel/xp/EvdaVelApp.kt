/*
 * Sets up Hilt dependency injection for the process and starts the Google Mobile Ads SDK when the
 * application is created.
 */
package com.evdavel.xp

import android.app.Application
import com.google.android.gms.ads.MobileAds
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class EvdaVelApp : Hilt_EvdaVelApp() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }
}
