/*
 * Fills a row-scoped slot such as a button body with a 24 dp black spinner while the login state
 * is Loading, and with a bold black label for every other state.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.ConnectButtonContent(
    loginState: LoginState
) {
    if (loginState is LoginState.Loading) {
        CircularProgressIndicator(Modifier.size(24.dp), color = Color.Black)
    } else {
        Text("Connect Playlist", fontWeight = FontWeight.Bold, color = Color.Black)
    }
}
