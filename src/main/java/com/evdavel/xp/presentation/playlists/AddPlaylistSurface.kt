/*
 * Draws a round add button that forwards each tap to onAddPlaylist and keeps no state.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdavel.xp.presentation.theme.PrimaryColor

@Composable
fun AddPlaylistSurface(onAddPlaylist: () -> Unit) {
    Surface(
        onClick = onAddPlaylist,
        shape = RoundedCornerShape(50),
        color = PrimaryColor.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, PrimaryColor.copy(alpha = 0.2f))
    ) {
        Icon(
            Icons.Default.Add,
            "Add Playlist",
            modifier = Modifier.padding(12.dp).size(24.dp),
            tint = PrimaryColor
        )
    }
}
