/*
 * Shows the saved playlists and lets the user connect to or delete one. Two view model states
 * drive it: state picks between the list, an error message and a spinner. connectState adds an
 * error banner above the content and, on Success, triggers onHome from an effect. showDeleteDialog
 * is passed to the list and the dialog helpers; while it holds a playlist, an AlertDialog asks for
 * confirmation.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.presentation.theme.BackgroundDark
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark

/**
 * Lists the saved playlists. The list and the connect attempt come from two separate view model
 * states; a successful connect leaves for the dashboard through onHome.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyPlaylistsScreen(
    onBack: () -> Unit,
    onHome: () -> Unit,
    onLoadAnother: () -> Unit,
    viewModel: MyPlaylistsViewModel = hiltViewModel()
) {
    // Passed on to PlaylistsList along with the view model.
    val context = LocalContext.current
    // The two states are independent, so a connect error can appear above a list that loaded fine.
    val state = viewModel.state
    val connectState = viewModel.connectState
    // Holds the playlist whose delete was tapped; null keeps the dialog closed.
    val showDeleteDialog = remember { mutableStateOf<UserCredentials?>(null) }

    // Keyed on the state, so onHome runs once for each new connect result.
    LaunchedEffect(connectState) {
        if (connectState is PlaylistsState.Success) {
            onHome()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "My Playlists",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = { BackButton(onBack) },
                actions = { AddPlaylistSurface(onLoadAnother) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SurfaceDark
                )
            )
        },
        containerColor = BackgroundDark
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Placed before the when block, so the banner shows with whichever of list, error text
            // or spinner the list state selects.
            if (connectState is PlaylistsState.Error) {
                Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    ConnectErrorText(connectState)
                }
            }

            // Only Success renders the list and receives connectState, which PlaylistsList gets
            // together with the delete dialog holder.
            when (state) {
                is PlaylistsState.Success -> PlaylistsList(
                    state = state,
                    connectState = connectState,
                    viewModel = viewModel,
                    context = context,
                    showDeleteDialog = showDeleteDialog
                )
                is PlaylistsState.Error -> Text(
                    text = state.message,
                    modifier = Modifier.padding(16.dp)
                )
                // Idle and Loading both show the spinner until the list arrives.
                else -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = PrimaryColor)
                }
            }
        }
    }

    // Composed after the Scaffold, so the dialog appears over the screen; title and message use
    // playlistTitle, so a playlist without a usable name is named by its address.
    showDeleteDialog.value?.let { playlist ->
        AlertDialog(
            onDismissRequest = DismissDeleteDialog(showDeleteDialog),
            title = { Text("Delete Playlist") },
            text = { Text("Delete \"${playlistTitle(playlist)}\" from your playlists?") },
            confirmButton = {
                DeletePlaylistButton(viewModel, playlist, showDeleteDialog)
            },
            dismissButton = {
                TextButton(onClick = CancelDeleteDialog(showDeleteDialog)) {
                    Text("Cancel")
                }
            },
            containerColor = SurfaceDark
        )
    }
}
