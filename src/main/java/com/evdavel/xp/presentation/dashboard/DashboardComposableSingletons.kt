package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdavel.xp.presentation.theme.PrimaryColor

/**
 * Each lambda is held as a val in a single object, so it is created once and the same instance is
 * passed on every recomposition instead of a new one each time. The vals are internal, so only code
 * in this module can reach them. Icons with a null contentDescription each sit right after a Text
 * label lambda, so a screen reader has that label to announce. Giving those icons a description as
 * well would make the item be read twice. Icons with a size modifier are set to 14, 16, 18 or 20 dp
 * for compact bars. Those without one use Icon's default of 24 dp. The Log Out label and icon both
 * use red at 0.8 alpha, so changing one means changing the other to keep them matched. Home is
 * tinted white at 0.7 alpha, so it looks dimmer than the full-white Menu icon beside it.
 */
object DashboardComposableSingletons {
    //region Lambdas
    /**
     * Menu icon
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Menu",
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }

    /**
     * Home icon
     */
    internal val homeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "Home",
            modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = 0.7f),
        )
    }

    /**
     * Settings label
     */
    internal val settingsLabel: @Composable () -> Unit = {
        Text(text = "Settings", color = Color.White)
    }

    /**
     * Settings icon
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            tint = PrimaryColor,
        )
    }

    /**
     * Privacy Policy label
     */
    internal val privacyPolicyLabel: @Composable () -> Unit = {
        Text(text = "Privacy Policy", color = Color.White)
    }

    /**
     * Privacy Policy icon
     */
    internal val privacyPolicyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PrivacyTip,
            contentDescription = null,
            tint = PrimaryColor,
        )
    }

    /**
     * My Playlists label
     */
    internal val myPlaylistsLabel: @Composable () -> Unit = {
        Text(text = "My Playlists", color = Color.White)
    }

    /**
     * Playlist icon
     */
    internal val myPlaylistsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PlaylistPlay,
            contentDescription = null,
            tint = PrimaryColor,
        )
    }

    /**
     * Log Out label
     */
    internal val logOutLabel: @Composable () -> Unit = {
        Text(text = "Log Out", color = Color.Red.copy(alpha = 0.8f))
    }

    /**
     * Log Out icon
     */
    internal val logOutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Logout,
            contentDescription = null,
            tint = Color.Red.copy(alpha = 0.8f),
        )
    }

    /**
     * Channel search placeholder
     */
    internal val portraitChannelSearchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search channels...", color = Color.Gray, fontSize = 10.sp)
    }

    /**
     * Search clear icon
     */
    internal val portraitChannelSearchClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(14.dp),
            tint = Color.Gray,
        )
    }

    /**
     * Search icon
     */
    internal val portraitChannelSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search",
            modifier = Modifier.size(16.dp),
            tint = Color.Gray,
        )
    }

    /**
     * Back button icon
     */
    internal val fullscreenBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White,
        )
    }

    /**
     * Back to Series button icon
     */
    internal val backToSeriesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back to Series",
            tint = PrimaryColor,
        )
    }

    /**
     * Movie search placeholder
     */
    internal val movieSearchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search movies...", color = Color.Gray)
    }

    /**
     * Search clear icon
     */
    internal val movieSearchClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.Gray,
        )
    }

    /**
     * Search icon
     */
    internal val movieSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search",
            tint = Color.White,
        )
    }

    /**
     * Search placeholder
     */
    internal val categorySearchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search...", color = Color.Gray, fontSize = 11.sp)
    }

    /**
     * Search clear icon
     */
    internal val categorySearchClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(16.dp),
            tint = Color.Gray,
        )
    }

    /**
     * Category search icon
     */
    internal val categorySearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search Categories",
            modifier = Modifier.size(18.dp),
            tint = Color.Gray,
        )
    }

    /**
     * Channel search placeholder
     */
    internal val landscapeChannelSearchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search Channels...", color = Color.Gray, fontSize = 11.sp)
    }

    /**
     * Search clear icon
     */
    internal val landscapeChannelSearchClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(16.dp),
            tint = Color.Gray,
        )
    }

    /**
     * Channel search icon
     */
    internal val landscapeChannelSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search Channels",
            modifier = Modifier.size(18.dp),
            tint = Color.Gray,
        )
    }
    //endregion
}
