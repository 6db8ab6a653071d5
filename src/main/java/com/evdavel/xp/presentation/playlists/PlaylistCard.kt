/*
 * Renders one saved playlist as a card and derives its display title. The card works out a kind
 * label from the credential flags: DIRECT, M3U or XTREAM. XTREAM is coloured gold and the other
 * two silver, and remote playlists get an extra tag. playlistTitle chooses the address using the
 * same flag order when no name is set. The card keeps no state: Connect and delete only call back
 * with its playlist, and the caller's isConnecting flag decides whether Connect is enabled.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.presentation.theme.ErrorRed
import com.evdavel.xp.presentation.theme.GlassBorder
import com.evdavel.xp.presentation.theme.M3uSilver
import com.evdavel.xp.presentation.theme.PlaylistGradientEnd
import com.evdavel.xp.presentation.theme.PolicyText
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark
import com.evdavel.xp.presentation.theme.XtreamGold

/**
 * One saved playlist: its title, kind, expiry when known, and the Connect and delete buttons. Both
 * callbacks get the card's playlist back.
 */
@Composable
fun PlaylistCard(
    playlist: UserCredentials,
    isConnecting: Boolean,
    onConnect: (UserCredentials) -> Unit,
    onDelete: (UserCredentials) -> Unit
) {
    // Same order as buildKey(): direct is checked before M3U.
    val kind = when {
        // The first true branch wins: with both isDirectStream and isM3u set the card shows
        // DIRECT, and with neither it falls through to XTREAM.
        playlist.isDirectStream -> "DIRECT"
        playlist.isM3u -> "M3U"
        else -> "XTREAM"
    }
    // DIRECT and M3U share the silver colour; only XTREAM is gold.
    val kindColor = if (kind == "XTREAM") XtreamGold else M3uSilver

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(SurfaceDark, PlaylistGradientEnd)))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // Titles are cut to one line with an ellipsis, so a long URL used as the title
                    // does not grow the card.
                    Text(
                        text = playlistTitle(playlist),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A remote playlist appends a bullet and REMOTE in the same kind colour, for
                    // example M3U • REMOTE.
                    Text(
                        text = if (playlist.isRemote) "$kind • REMOTE" else kind,
                        color = kindColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Only Xtream logins report an expiry, so other kinds show no line here.
                    if (!playlist.expiryDate.isNullOrBlank()) {
                        Text(
                            text = "Expires: ${playlist.expiryDate}",
                            color = PolicyText,
                            fontSize = 12.sp
                        )
                    }
                }

                // This only reports the tap with the card's playlist; any confirmation is up to
                // the caller.
                IconButton(onClick = { onDelete(playlist) }) {
                    Icon(Icons.Default.Delete, "Delete Playlist", tint = ErrorRed)
                }
            }

            // Every card is disabled while any connect runs, so only one attempt is in flight.
            Button(
                onClick = { onConnect(playlist) },
                enabled = !isConnecting,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor, contentColor = Color.Black)
            ) {
                Text("Connect", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The saved name, or else the address the playlist was added with.
 */
fun playlistTitle(playlist: UserCredentials): String {
    // The address follows the same flag order as the kind label, so a direct stream that also has
    // an m3uUrl is still titled by its directStreamUrl.
    val address = when {
        playlist.isDirectStream -> playlist.directStreamUrl
        playlist.isM3u -> playlist.m3uUrl
        else -> playlist.serverUrl
    }
    // Blank names count as missing: an M3U playlist named "  " is titled by its m3uUrl, and a null
    // address gives an empty string rather than null.
    return playlist.playlistName?.takeIf { it.isNotBlank() } ?: address.orEmpty()
}
