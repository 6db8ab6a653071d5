/*
 * Shows a settings page with nothing to edit: a top bar whose back arrow calls onBack, above a
 * column of titled cards for the app name and the device ID. SettingsScreen looks up the device ID
 * and passes plain strings to SettingsItem, which only lays them out. Nothing on the page is saved
 * or changes other state.
 */
package com.evdavel.xp.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.presentation.theme.BackgroundDark
import com.evdavel.xp.presentation.theme.DrawerBackground
import com.evdavel.xp.presentation.theme.PolicyText
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark
import com.evdavel.xp.utils.AppConfig

/**
 * Read-only settings: the app's name and the device ID, under the same top bar as the privacy
 * policy.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit
) {
    // The context is needed only for the device ID lookup below.
    val context = LocalContext.current
    // ANDROID_ID does not change while the app runs, so it is read once.
    val deviceId = remember { DeviceHardwareId.getDeviceId(context) }

    // innerPadding keeps the column clear of the top bar; the extra 16dp padding applied after it
    // is the page margin inside that area.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Settings",
                        color = PolicyText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow points right in right-to-left layouts; its tint
                        // matches the title colour.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = PolicyText
                        )
                    }
                },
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
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The column spaces children 16dp apart, so adding a setting means one more
            // SettingsItem call with a title and a string value.
            SettingsItem(title = "App", value = AppConfig.APP_NAME)
            SettingsItem(title = "Device ID", value = deviceId)
        }
    }
}

/**
 * One titled value, in the card look of the privacy policy sections.
 */
@Composable
private fun SettingsItem(
    title: String,
    value: String
) {
    // Drawn on DrawerBackground with 16dp corners: the title in PrimaryColor sits 8dp above the
    // value in PolicyText.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = DrawerBackground),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = title,
                color = PrimaryColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The value has no line limit, so a long device ID wraps inside the card.
            Text(
                text = value,
                color = PolicyText,
                fontSize = 13.sp
            )
        }
    }
}
