/*
 * Declares the app's navigation graph: each route string maps to a screen, and each screen's
 * callbacks become navController calls. Login is the start destination. A successful login leaves
 * only login below a dashboard section, and logout empties the whole stack back to login.
 * Settings, privacy and playlists are pushed on top and return with popBackStack.
 */
package com.evdavel.xp.presentation.navigation

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.evdavel.xp.presentation.dashboard.DashboardScreen
import com.evdavel.xp.presentation.login.LoginScreen
import com.evdavel.xp.presentation.playlists.MyPlaylistsScreen
import com.evdavel.xp.presentation.privacy.PrivacyPolicyScreen
import com.evdavel.xp.presentation.settings.SettingsScreen

@Composable
fun AppNavGraph(navController: NavHostController) {
    NavHost(navController = navController, startDestination = Routes.login()) {

        composable("login?showFields={showFields}") { backStackEntry ->
            val showFields = backStackEntry.arguments?.getString("showFields")?.toBoolean() ?: false
            LoginScreen(
                initialShowFields = showFields,
                onLoginSuccess = { section ->
                    navController.navigate(Routes.dashboard(section)) {
                        // Keeps the start entry and drops everything above it, so popping from the
                        // dashboard lands on login.
                        popUpTo(navController.graph.startDestinationId) { inclusive = false }
                    }
                },
                onNavigateToSettings = { navController.navigate("settings") },
                onNavigateToPrivacy  = { navController.navigate("privacy_policy") },
                onNavigateToPlaylists = { navController.navigate("my_playlists") },
            )
        }

        composable("dashboard/{section}") { backStackEntry ->
            val section = backStackEntry.arguments?.getString("section") ?: "LIVE"
            // This is null when the context is not an Activity, and then a failed pop does
            // nothing.
            val activity = LocalContext.current as? Activity
            // Logout navigates with the route pattern itself, so showFields arrives as the text
            // {showFields} and reads as false. Before that, popUpTo(0) inclusive empties the
            // stack.
            DashboardScreen(
                sectionName = section,
                onLogout = {
                    navController.navigate("login?showFields={showFields}") { popUpTo(0) { inclusive = true } }
                },
                onBack = {
                    if (!navController.popBackStack()) activity?.finish()
                },
                onNavigateToSettings = { navController.navigate("settings") },
                onNavigateToPrivacy  = { navController.navigate("privacy_policy") },
                onNavigateToPlaylists = { navController.navigate("my_playlists") },
            )
        }

        composable("settings") {
            SettingsScreen(onBack = { navController.popBackStack() })
        }

        composable("privacy_policy") {
            PrivacyPolicyScreen(onBack = { navController.popBackStack() })
        }

        // Load another pushes a fresh login, with its fields shown, on top of playlists.
        composable("my_playlists") {
            MyPlaylistsScreen(
                onBack = { navController.popBackStack() },
                onHome = {
                    navController.navigate(Routes.dashboard("LIVE")) {
                        // Trims the stack back to the login entry, which stays, before the LIVE
                        // dashboard is pushed.
                        popUpTo("login?showFields={showFields}") { inclusive = false }
                    }
                },
                onLoadAnother = { navController.navigate(Routes.login(true)) },
            )
        }
    }
}
