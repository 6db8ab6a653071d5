/*
 * Holds prebuilt composable lambdas for the login screen's close control: a gray text label meant
 * for a RowScope slot such as a button's content, and a close icon tinted with the theme's
 * secondary dark text color.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.evdavel.xp.presentation.theme.TextSecondaryDark

object LoginComposableSingletons {
    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CLOSE", color = Color.Gray)
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close", tint = TextSecondaryDark)
    }
}
