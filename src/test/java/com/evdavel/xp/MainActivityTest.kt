/*
 * Checks that MainActivity starts on EvdaVelApp with MobileAds initialised, the screen kept on and
 * the Live TV tile shown. A JUnit rule starts PanelStandIn and stores its api.php address in
 * remote_api_url. This happens before the Compose rule launches the activity.
 */
package com.evdavel.xp

import android.content.Context
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.standin.PanelStandIn
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val standIn = PanelStandIn()

    // The start-up sync goes to the stand-in on this machine.
    private val panel = object : ExternalResource() {
        override fun before() {
            standIn.start()
            // commit() writes synchronously, so the address is stored before the activity reads
            // it.
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("evdavel_prefs", 0).edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        }
        override fun after() = standIn.stop()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(panel).around(compose)

    @Test
    fun startsToTheHomeScreen() {
        assertTrue(compose.activity.application is EvdaVelApp)
        assertTrue(MobileAds.isInitialized)
        val flags = compose.activity.window.attributes.flags
        // Infix and binds tighter than !=, so the flags are masked before the comparison.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        compose.onNodeWithText("Live TV").assertExists()
    }
}
