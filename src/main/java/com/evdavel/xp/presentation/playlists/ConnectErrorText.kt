/*
 * Renders the message carried by an error state of PlaylistsState as plain text.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ConnectErrorText(connectState: PlaylistsState.Error) {
                    Text(connectState.message)
                }
