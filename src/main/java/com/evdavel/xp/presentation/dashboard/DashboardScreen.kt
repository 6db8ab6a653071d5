package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdavel.xp.domain.models.Episode
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.player.PlayerViewModel

// Placeholder for the build; the dashboard helper replaces it.
@Composable
fun DashboardScreen(
    sectionName: String,
    onLogout: () -> Unit,
    onBack: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToPlaylists: () -> Unit,
) {
    Text("DASHBOARD $sectionName")
}

fun dashboardScreenStartChannelPlayback(
    playerViewModel: PlayerViewModel,
    viewModel: DashboardViewModel,
    selectedChannelState: MutableState<LiveChannel?>,
    movie: LiveChannel,
) {
}

fun dashboardScreenSetFullscreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun dashboardScreenGetSelectedChannel(state: MutableState<LiveChannel?>): LiveChannel? = state.value

@Composable
fun ChannelListItem(channel: LiveChannel, isSelected: Boolean, onClick: () -> Unit) {
}

@Composable
fun MovieGridItem(movie: LiveChannel, onClick: () -> Unit) {
}

@Composable
fun EpisodeListItem(episode: Episode, onClick: () -> Unit) {
}
