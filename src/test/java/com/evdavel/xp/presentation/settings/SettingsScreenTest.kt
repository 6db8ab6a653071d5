/*
 * Opens Settings inside the real MainActivity and navigation graph, checks that it shows this
 * device's id and the app name, then checks that Back lands on the login route. The panel rule,
 * outside the Compose rule, starts the panel PanelStandIn serves and points remote_api_url at it
 * before the activity launches.
 */
package com.evdavel.xp.presentation.settings

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.presentation.navigation.AppNavGraph
import com.evdavel.xp.presentation.navigation.Routes
import com.evdavel.xp.presentation.theme.EvdaVelTheme
import com.evdavel.xp.standin.PanelStandIn
import com.evdavel.xp.utils.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val standIn = PanelStandIn()

    // The home screen's start-up sync goes to the stand-in.
    private val panel = object : ExternalResource() {
        override fun before() {
            standIn.start()
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("evdavel_prefs", 0).edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        }
        override fun after() = standIn.stop()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(panel).around(compose)

    @Test
    fun showsTheDeviceIdAndGoesBack() {
        // Assigned inside the composition and read only after the content is in place.
        lateinit var nav: NavHostController
        compose.runOnUiThread {
            compose.activity.setContent { EvdaVelTheme { nav = rememberNavController(); AppNavGraph(nav) } }
        }
        // runOnIdle lets the graph compose and assign nav before the navigation.
        compose.runOnIdle { nav.navigate(Routes.SETTINGS) }
        // The expected id comes from DeviceHardwareId for the same activity.
        compose.onNodeWithText(DeviceHardwareId.getDeviceId(compose.activity)).assertExists()
        compose.onNodeWithText(AppConfig.APP_NAME).assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        // Back pops Settings, which leaves the login route on top.
        compose.runOnIdle { assertEquals(Routes.LOGIN, nav.currentBackStackEntry?.destination?.route) }
    }
}
