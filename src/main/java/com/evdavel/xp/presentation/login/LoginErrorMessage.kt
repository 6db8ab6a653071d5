/*
 * Renders the login error text inside an AnimatedVisibility content block, as the receiver
 * requires. When the state is not Error, the safe cast yields null and the text is empty, which is
 * what stays on screen while an exit animation plays.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdavel.xp.presentation.theme.ErrorRed

@Composable
private fun AnimatedVisibilityScope.LoginErrorMessage(
    loginState: LoginState
) {
    Text(
        text = (loginState as? LoginState.Error)?.message ?: "",
        color = ErrorRed,
        modifier = Modifier.padding(top = 12.dp),
        style = MaterialTheme.typography.bodySmall
    )
}
