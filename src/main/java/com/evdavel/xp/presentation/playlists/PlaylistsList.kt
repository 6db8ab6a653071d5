/*
 * Renders loaded playlists as a lazy list of cards, sending connects to the view model and delete
 * requests into showDeleteDialog.
 */
package com.evdavel.xp.presentation.playlists

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.evdavel.xp.domain.models.UserCredentials

@Composable
fun PlaylistsList(
    state: PlaylistsState.Success,
    connectState: PlaylistsState,
    viewModel: MyPlaylistsViewModel,
    context: Context,
    showDeleteDialog: MutableState<UserCredentials?>
) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(state.playlists) { playlist ->
            val isConnecting = connectState is PlaylistsState.Loading
            
            PlaylistCard(
                playlist = playlist,
                isConnecting = isConnecting,
                onConnect = { viewModel.connectToPlaylist(it, context) },
                onDelete = { showDeleteDialog.value = it }
            )
        }
    }
}
