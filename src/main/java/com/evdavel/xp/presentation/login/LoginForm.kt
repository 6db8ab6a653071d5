/*
 * Renders the add-playlist form from state holders supplied by the caller: invoke reads each
 * MutableState while composing and writes user edits straight back into them, so the caller owns
 * and keeps every value. The selected LoginMode decides which fields appear and which view model
 * call the Connect button makes. In Xtream mode, a full get.php link pasted into any of the three
 * fields is split into server, username and password. loginState is a plain value rather than a
 * MutableState, and it picks the button's content and whether the error message shows.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evdavel.xp.presentation.theme.GlassSurface
import com.evdavel.xp.presentation.theme.PrimaryColor

import kotlin.collections.listOf

/**
 * Form for adding a new playlist: a header with a close action, a segmented
 * mode selector, the fields for the selected mode, a submit button and an
 * error message.
 */
class LoginForm(
    val loginState: LoginState,
    val showFields: MutableState<Boolean>,
    val loginMode: MutableState<LoginMode>,
    val serverUrl: MutableState<String>,
    val username: MutableState<String>,
    val password: MutableState<String>,
    val playlistName: MutableState<String>,
    val showPassword: MutableState<Boolean>,
    val m3uUrl: MutableState<String>,
    val directStreamUrl: MutableState<String>,
    val viewModel: LoginViewModel
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, as in form().
     * Reading a MutableState's value here makes Compose recompose when that state changes, but a
     * new loginState only takes effect through a new LoginForm.
     */
    @Composable
    operator fun invoke() {
        // The padding comes after verticalScroll, so it pads the scrolled content rather than the
        // viewport, and the whole form can scroll when it is taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Add New Playlist",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White
                )
                // Closing only sets showFields to false; the typed values stay in their states, so
                // they are still filled in when the form is shown again.
                IconButton(onClick = { showFields.value = false }) {
                    Icon(Icons.Default.Close, "Close", tint = Color.White)
                }
            }

            Spacer(Modifier.height(24.dp))

            // Segmented mode control
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(GlassSurface, RoundedCornerShape(12.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The order of this list sets the left-to-right order of the segments.
                val modes = listOf(
                    LoginMode.XTREAM to "Xtream",
                    LoginMode.M3U to "M3U",
                    LoginMode.DIRECT_STREAM to "Direct"
                )
                // Each segment gets weight 1f, so the three split the row's width equally.
                modes.forEach { (mode, label) ->
                    val selected = loginMode.value == mode
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .height(36.dp)
                            .clickable {
                                // Switching mode clears nothing: each mode has its own field
                                // states, and submit reads only those of the current mode.
                                loginMode.value = mode
                            },
                        shape = RoundedCornerShape(8.dp),
                        color = if (selected) PrimaryColor else Color.Transparent,
                        content = {
                            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                Text(
                                    label,
                                    color = if (selected) Color.White else Color.Gray,
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        }
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Fills server, username and password from a pasted Xtream "get.php" link;
            // returns whether the input was such a link
            val handleUrlInput = { input: String ->
                if (input.contains("get.php") && input.contains("username=") && input.contains("password=")) {
                    try {
                        // java.net.URI throws on text it cannot parse, such as a link containing a
                        // space; the catch below then returns false, and the field stores the raw
                        // text instead.
                        val uri = java.net.URI(input)
                        val scheme = uri.scheme ?: "http"
                        val host = uri.host ?: ""
                        val port = if (uri.port != -1) ":${uri.port}" else ""
                        
                        // A link with no query makes uri.rawQuery null, and the resulting exception
                        // is caught like a parse error. Pairs are split on '&' and then on the first
                        // '=', before the value is decoded, so an encoded '&' or a '=' stays in it.
                        // A key with no '=' maps to an empty string, and a repeated key keeps its
                        // last value.
                        val params = uri.rawQuery.split("&").associate {
                            val parts = it.split("=", limit = 2)
                            parts[0] to (if (parts.size > 1) android.net.Uri.decode(parts[1]) else "")
                        }
                        
                        // The path and query are dropped, so only scheme, host and port remain; a
                        // link without "//" has a null host and yields a URL with an empty host.
                        serverUrl.value = "$scheme://$host$port"
                        username.value = params["username"] ?: ""
                        password.value = params["password"] ?: ""
                        // Returning true tells the field's onValueChange not to store the pasted
                        // text, because the parsed parts have already been written.
                        true
                    } catch (e: Exception) {
                        false
                    }
                } else {
                    false
                }
            }

            // The playlist name is shown and sent for every mode.
            PremiumTextField(
                value = playlistName.value,
                onValueChange = { playlistName.value = it },
                hint = "Playlist Name",
                icon = Icons.Default.Edit
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Only the current mode's fields are composed; the else branch composes nothing for
            // any other mode value.
            when (loginMode.value) {
                LoginMode.XTREAM -> {
                    // Any of the three Xtream fields can take a pasted link, and a successful
                    // parse overwrites all three fields at once, not only the one being edited.
                    PremiumTextField(
                        value = serverUrl.value,
                        onValueChange = { if (!handleUrlInput(it)) serverUrl.value = it },
                        hint = "Server URL (or paste full link)",
                        icon = Icons.Default.Dns
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    PremiumTextField(
                        value = username.value,
                        onValueChange = { if (!handleUrlInput(it)) username.value = it },
                        hint = "Username",
                        icon = Icons.Default.Person
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // showPassword lives in caller state, so the visibility toggle survives
                    // recomposition and mode switches.
                    PremiumTextField(
                        value = password.value,
                        onValueChange = { if (!handleUrlInput(it)) password.value = it },
                        hint = "Password",
                        icon = Icons.Default.Lock,
                        isPassword = true,
                        showPassword = showPassword.value,
                        onPasswordToggle = { showPassword.value = !showPassword.value }
                    )
                }
                LoginMode.M3U -> {
                    PremiumTextField(
                        value = m3uUrl.value,
                        onValueChange = { m3uUrl.value = it },
                        hint = "M3U Playlist URL",
                        icon = Icons.Default.Link
                    )
                }
                LoginMode.DIRECT_STREAM -> {
                    PremiumTextField(
                        value = directStreamUrl.value,
                        onValueChange = { directStreamUrl.value = it },
                        hint = "Direct M3U8 URL",
                        icon = Icons.Default.LiveTv
                    )
                }
                else -> {}
            }

            Spacer(modifier = Modifier.height(32.dp))

            // The trailing Unit makes the lambda return Unit whatever the view model methods
            // return, so it fits Button's onClick. The fields are passed as typed, without
            // trimming or checks.
            val submit = {
                when (loginMode.value) {
                    LoginMode.XTREAM -> viewModel.loginWithXtream(serverUrl.value, username.value, password.value, playlistName.value)
                    LoginMode.M3U -> viewModel.loginWithM3u(m3uUrl.value, playlistName.value)
                    LoginMode.DIRECT_STREAM -> viewModel.loginWithDirectStream(directStreamUrl.value, playlistName.value)
                }
                Unit
            }

            // The button's content depends on loginState, but its onClick is submit in every
            // state.
            Button(
                onClick = submit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor)
            ) {
                // While loading, the spinner takes the label's place, and the fixed height of 54dp
                // keeps the button from resizing.
                if (loginState is LoginState.Loading) {
                    CircularProgressIndicator(color = Color.White, modifier = Modifier.size(24.dp))
                } else {
                    Text("Connect", fontWeight = FontWeight.Bold)
                }
            }

            // The message fades in and out as loginState enters or leaves Error. The safe cast
            // gives an empty string whenever the state is not an Error.
            AnimatedVisibility(visible = loginState is LoginState.Error) {
                Text(
                    text = (loginState as? LoginState.Error)?.message ?: "",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 16.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
