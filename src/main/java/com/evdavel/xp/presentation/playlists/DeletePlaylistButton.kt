/*
 * Shows a Delete text button that asks the view model to delete the given playlist and then clears
 * showDeleteDialog.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evdavel.xp.domain.models.UserCredentials

@Composable
fun DeletePlaylistButton(
    viewModel: MyPlaylistsViewModel,
    playlist: UserCredentials,
    showDeleteDialog: MutableState<UserCredentials?>
) {
    TextButton(
        onClick = {
            viewModel.deletePlaylist(playlist)
            showDeleteDialog.value = null
        },
        content = { Text("Delete") }
    )
}
