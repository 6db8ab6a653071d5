package com.evdavel.xp.presentation.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

// Placeholder for the build; the login helper replaces it.
@Composable
fun LoginScreen(
    showMacFields: Boolean,
    onLoginSuccess: (String) -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToPlaylists: () -> Unit,
) {
    Text("HOME")
}

@Composable
fun PremiumTextField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    icon: ImageVector,
    isPassword: Boolean = false,
    showPassword: Boolean = false,
    onPasswordToggle: () -> Unit = {}
) {
}

@Composable
fun ActivationInfoBox(label: String, value: String) {
}
