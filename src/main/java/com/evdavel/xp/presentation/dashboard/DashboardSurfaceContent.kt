/*
 * Draws the dashboard's top bar, a surface holding a row with a menu button, a title and a home
 * button. The menu button opens the caller's drawer through the given scope, and the home button
 * stops playback and then navigates home after a short delay. The scope, drawer state and player
 * view model all come from the caller, so these clicks act on the same drawer and player the rest
 * of the screen uses.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdavel.xp.presentation.player.PlayerViewModel
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps its dependencies as fields so the bar can be called as content() with no arguments.
 */
internal class DashboardSurfaceContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val playerViewModel: PlayerViewModel,
    private val onNavigateToHome: () -> Unit
) {
    @Composable
    operator fun invoke() {
        Surface(
            color = SurfaceDark,
            tonalElevation = 4.dp,
            shadowElevation = 4.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(
                        WindowInsets.systemBars.only(
                            WindowInsetsSides.Horizontal + WindowInsetsSides.Top
                        )
                    )
                    .height(56.dp)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = {
                        scope.launch {
                            // open() suspends, and a click handler cannot, so it runs in a
                            // launched coroutine.
                            drawerState.open()
                        }
                    },
                    modifier = Modifier.size(32.dp),
                    content = DashboardComposableSingletons.menuIcon
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    "HERO IPTV",
                    modifier = Modifier.weight(1f),
                    color = PrimaryColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                
                IconButton(
                    onClick = {
                        playerViewModel.stopPlayback()
                        // Let playback stop before navigating away
                        scope.launch {
                            delay(100)
                            onNavigateToHome()
                        }
                    },
                    modifier = Modifier.size(32.dp),
                    content = DashboardComposableSingletons.homeIcon
                )
            }
        }
    }
}
