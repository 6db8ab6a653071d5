package com.evdavel.xp.presentation.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder for the build; the playlists helper replaces it.
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    Text("SETTINGS")
}
