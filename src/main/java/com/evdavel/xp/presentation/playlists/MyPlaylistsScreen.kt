package com.evdavel.xp.presentation.playlists

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evdavel.xp.domain.models.UserCredentials

// Placeholder for the build; the playlists helper replaces it.
@Composable
fun MyPlaylistsScreen(onBack: () -> Unit, onHome: () -> Unit, onLoadAnother: () -> Unit) {
    Text("MY PLAYLISTS")
}

@Composable
fun PlaylistCard(
    playlist: UserCredentials,
    isConnecting: Boolean,
    onConnect: (UserCredentials) -> Unit,
    onDelete: (UserCredentials) -> Unit
) {
}
