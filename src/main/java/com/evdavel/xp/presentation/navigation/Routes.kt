/*
 * Navigation route strings; the brace patterns register routes, and the matching functions fill in
 * those arguments.
 */
package com.evdavel.xp.presentation.navigation

object Routes {
    const val LOGIN = "login?showFields={showFields}"
    /**
     * For example, login(true) gives "login?showFields=true".
     */
    fun login(showFields: Boolean = false) = "login?showFields=$showFields"

    const val DASHBOARD = "dashboard/{section}"
    const val MY_PLAYLISTS = "my_playlists"
    const val SETTINGS = "settings"
    const val PRIVACY_POLICY = "privacy_policy"
    fun dashboard(section: String) = "dashboard/$section"
}
