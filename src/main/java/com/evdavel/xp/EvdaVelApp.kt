package com.evdavel.xp

import android.app.Application
import com.google.android.gms.ads.MobileAds
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class EvdaVelApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity can request an ad.
        MobileAds.initialize(this)
    }
}
