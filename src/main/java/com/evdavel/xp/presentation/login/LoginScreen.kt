/*
 * Builds the app's home screen, which also serves as the login entry point. A scrolling home
 * column shows the current playlist, category tiles and navigation entries. A full-screen
 * add-playlist form or a remote activation panel can be layered over it. All form input lives in
 * remembered MutableState holders created in LoginScreen and passed down, so typed values persist
 * while LoginScreen stays composed. The view model's loginState drives the outgoing transition: on
 * Success, onLoginSuccess receives the view model's targetSection before the state is reset.
 * PremiumTextField and ActivationInfoBox are public building blocks in the same glass colors as
 * the home tiles.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.presentation.theme.GlassBorder
import com.evdavel.xp.presentation.theme.GlassSurface
import com.evdavel.xp.presentation.theme.LoginGradientEnd
import com.evdavel.xp.presentation.theme.LoginGradientMiddle
import com.evdavel.xp.presentation.theme.LoginGradientStart
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark
import com.evdavel.xp.presentation.theme.TextSecondaryDark
import com.evdavel.xp.utils.AppConfig

/**
 * Home screen: the active playlist, the Live TV / Movies / Series tiles and the entries to the
 * other screens. The add-playlist form and the remote activation panel open over it.
 */
@Composable
fun LoginScreen(
    initialShowFields: Boolean,
    onLoginSuccess: (String) -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToPlaylists: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // Taken once here and captured by the effects and callbacks below, which hand it to the view
    // model and to DeviceHardwareId.
    val context = LocalContext.current
    // Read from the view model on each recomposition; the second LaunchedEffect is keyed on it, so
    // every new, unequal state value restarts that effect.
    val loginState = viewModel.loginState

    // The form starts open when My Playlists asks to load another playlist.
    val showFields = remember { mutableStateOf(initialShowFields) }
    // Independent of showFields, so both overlays can be true at once; the activation panel is
    // drawn later in the Box and then sits on top of the form.
    val showRemoteActivation = remember { mutableStateOf(false) }
    // Field state is hoisted here rather than into LoginForm, so hiding the form keeps what was
    // typed; the values are lost only when LoginScreen leaves the composition.
    val loginMode = remember { mutableStateOf(LoginMode.XTREAM) }
    val serverUrl = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val playlistName = remember { mutableStateOf("") }
    // Only controls masking of the password field; it never changes the password value itself.
    val showPassword = remember { mutableStateOf(false) }
    val m3uUrl = remember { mutableStateOf("") }
    val directStreamUrl = remember { mutableStateOf("") }

    // Quiet sync of the remote playlists when the screen opens; the shown playlist is re-read, as
    // the dashboard may have switched it.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so these two calls run once each time LoginScreen enters the composition,
        // not on recomposition, and refreshCredentials is called before autoSyncRemote.
        viewModel.refreshCredentials()
        viewModel.autoSyncRemote(context)
    }

    LaunchedEffect(loginState) {
        // Each handled branch calls resetLoginState after acting on the state, and every other
        // state is ignored.
        when (loginState) {
            is LoginState.Success -> {
                // onLoginSuccess is called before the reset, with the section string the view
                // model holds at that moment.
                onLoginSuccess(viewModel.targetSection)
                viewModel.resetLoginState()
            }
            // A sync switched the active playlist without navigating, so only the shown
            // credential is re-read.
            is LoginState.LogoutTriggered -> {
                viewModel.refreshCredentials()
                viewModel.resetLoginState()
            }
            else -> {}
        }
    }

    // Children stack in declaration order: home content first, then the form overlay, then the
    // activation overlay, each overlay a full-size Surface filled with SurfaceDark.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(LoginGradientStart, LoginGradientMiddle, LoginGradientEnd)))
    ) {
        // HomeContent stays composed beneath the overlays, so its scroll position survives while
        // they are open. The Remote Activation entry calls registerDeviceOnServer before showing
        // the panel, so that call is made on every tap of the entry.
        HomeContent(
            viewModel = viewModel,
            onAddPlaylist = { showFields.value = true },
            onRemoteActivation = {
                viewModel.registerDeviceOnServer(context)
                showRemoteActivation.value = true
            },
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToPrivacy = onNavigateToPrivacy,
            onNavigateToPlaylists = onNavigateToPlaylists
        )

        // LoginForm gets weight(1f) inside the Column, so it takes all height left over by the
        // close button, which keeps that button at the bottom however tall the form is.
        if (showFields.value) {
            Surface(modifier = Modifier.fillMaxSize(), color = SurfaceDark) {
                Column {
                    Box(modifier = Modifier.weight(1f)) {
                        LoginForm(
                            loginState = loginState,
                            showFields = showFields,
                            loginMode = loginMode,
                            serverUrl = serverUrl,
                            username = username,
                            password = password,
                            playlistName = playlistName,
                            showPassword = showPassword,
                            m3uUrl = m3uUrl,
                            directStreamUrl = directStreamUrl,
                            viewModel = viewModel
                        )()
                    }
                    TextButton(
                        onClick = { HideFieldsAction(showFields) },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        content = LoginComposableSingletons.closeButtonLabel
                    )
                }
            }
        }

        // The panel receives the activation code and device key from DeviceHardwareId, plus
        // loginState, the view model and the showRemoteActivation holder itself.
        if (showRemoteActivation.value) {
            Surface(modifier = Modifier.fillMaxSize(), color = SurfaceDark) {
                Box {
                    RemoteActivationSection(
                        activationCode = DeviceHardwareId.getActivationCode(context),
                        deviceKey = DeviceHardwareId.getDeviceKey(context),
                        loginState = loginState,
                        viewModel = viewModel,
                        showRemoteActivation = showRemoteActivation
                    )
                    // Declared after the section and aligned to TopEnd, so the close icon is drawn
                    // over the panel's top-right corner; tapping it only clears
                    // showRemoteActivation.
                    IconButton(
                        onClick = { showRemoteActivation.value = false },
                        modifier = Modifier.align(Alignment.TopEnd),
                        content = LoginComposableSingletons.closeIcon
                    )
                }
            }
        }
    }
}

/**
 * Keeps no state besides its scroll state: it reads currentCredentials from the view model and
 * routes each tap either to a view model call or to one of the lambdas passed in.
 */
@Composable
private fun HomeContent(
    viewModel: LoginViewModel,
    onAddPlaylist: () -> Unit,
    onRemoteActivation: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToPlaylists: () -> Unit
) {
    // A null value shows only the No playlist line; otherwise the name is shown, and expiry and
    // status each appear only when non-null.
    val credentials = viewModel.currentCredentials
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            AppConfig.APP_NAME,
            style = MaterialTheme.typography.displayLarge,
            color = PrimaryColor
        )
        Spacer(Modifier.height(8.dp))
        // The active playlist, or the last saved one when none is active.
        if (credentials != null) {
            // Only a null playlistName falls back to the literal Playlist; an empty string passes
            // the elvis operator and is shown as an empty line.
            Text(
                credentials.playlistName ?: "Playlist",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            credentials.expiryDate?.let {
                Text("Expires: $it", style = MaterialTheme.typography.bodyMedium, color = TextSecondaryDark)
            }
            credentials.accountStatus?.let {
                Text("Status: $it", style = MaterialTheme.typography.bodyMedium, color = TextSecondaryDark)
            }
        } else {
            Text("No playlist", style = MaterialTheme.typography.bodyMedium, color = TextSecondaryDark)
        }

        Spacer(Modifier.height(24.dp))
        // The three tiles split the row width equally through weight(1f), after two 16dp gaps. A
        // tap sends its section key (LIVE, MOVIES or SERIES) to onCategoryClick rather than
        // navigating directly.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            CategoryTile("Live TV", Icons.Default.LiveTv, Modifier.weight(1f)) { viewModel.onCategoryClick("LIVE") }
            CategoryTile("Movies", Icons.Default.Movie, Modifier.weight(1f)) { viewModel.onCategoryClick("MOVIES") }
            CategoryTile("Series", Icons.Default.VideoLibrary, Modifier.weight(1f)) { viewModel.onCategoryClick("SERIES") }
        }

        Spacer(Modifier.height(24.dp))
        // Add Playlist and Remote Activation open overlays through the callbacks set in
        // LoginScreen; the other three entries use the navigation lambdas.
        HomeEntry("Add Playlist", Icons.Default.Add, onAddPlaylist)
        HomeEntry("My Playlists", Icons.Default.PlaylistPlay, onNavigateToPlaylists)
        HomeEntry("Remote Activation", Icons.Default.Devices, onRemoteActivation)
        HomeEntry("Settings", Icons.Default.Settings, onNavigateToSettings)
        HomeEntry("Privacy Policy", Icons.Default.PrivacyTip, onNavigateToPrivacy)
    }
}

@Composable
private fun CategoryTile(label: String, icon: ImageVector, modifier: Modifier, onClick: () -> Unit) {
    // The onClick overload of Surface makes the whole tile clickable; height is fixed at 120dp
    // while width comes from the weight modifier the caller passes.
    Surface(
        onClick = onClick,
        modifier = modifier.height(120.dp),
        shape = RoundedCornerShape(20.dp),
        color = GlassSurface,
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null content description leaves the icon unannounced; the label below names the
            // tile.
            Icon(icon, null, tint = PrimaryColor, modifier = Modifier.size(40.dp))
            Spacer(Modifier.height(8.dp))
            Text(label, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun HomeEntry(label: String, icon: ImageVector, onClick: () -> Unit) {
    // The 6dp vertical padding is part of the modifier handed to Surface, so the gap between
    // entries lies outside the drawn, clickable area.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        color = GlassSurface,
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = PrimaryColor)
            Spacer(Modifier.size(16.dp))
            Text(label, color = Color.White)
        }
    }
}

/**
 * Text field with a floating hint and a leading icon; a password field hides its text until the
 * trailing eye toggles it.
 */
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
    // The field keeps no state of its own. isPassword adds the eye button, and text is masked only
    // when isPassword is true and showPassword is false. The caller owns showPassword and must
    // flip it in onPasswordToggle, or the eye does nothing.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(hint) },
        leadingIcon = { Icon(icon, null, tint = PrimaryColor) },
        trailingIcon = if (isPassword) {
            {
                IconButton(onClick = onPasswordToggle) {
                    // The icon and its description show what a tap will do: VisibilityOff with
                    // Hide password while text is visible, Visibility with Show password while
                    // masked.
                    Icon(
                        if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        if (showPassword) "Hide password" else "Show password",
                        tint = Color.Gray
                    )
                }
            }
        } else null,
        visualTransformation = if (isPassword && !showPassword) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = PrimaryColor,
            unfocusedBorderColor = GlassBorder,
            focusedLabelColor = PrimaryColor,
            unfocusedLabelColor = Color.Gray,
            focusedContainerColor = GlassSurface,
            unfocusedContainerColor = GlassSurface
        )
    )
}

/**
 * Labelled glass box showing one value of the activation panel.
 */
@Composable
fun ActivationInfoBox(label: String, value: String) {
    // The value is centred in bold headlineMedium with no line limit, so a long value wraps
    // instead of being cut.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = GlassSurface,
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = Color.Gray)
            Spacer(Modifier.height(4.dp))
            Text(
                value,
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
