/*
 * Lays out the remote activation screen: a heading with instructions, the activation code and
 * device key in info boxes, a confirm button, an animated error line and a way back. Apart from
 * its scroll position, the composable keeps no state of its own. It only reads loginState and the
 * two strings, so each new login state from the view model recomposes it. Its only outputs are the
 * view-model call and the write to the caller's flag. The error line shows only while loginState
 * is Error.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.evdavel.xp.presentation.theme.ErrorRed
import com.evdavel.xp.presentation.theme.GlassBorder
import com.evdavel.xp.presentation.theme.GlassSurface
import com.evdavel.xp.presentation.theme.PrimaryColor

/**
 * Remote activation panel. Confirming calls viewModel.syncRemoteActivation(context), and the
 * result comes back through loginState. Leaving writes false to showRemoteActivation so the caller
 * switches back to manual setup.
 */
@Composable
fun RemoteActivationSection(
    activationCode: String,
    deviceKey: String,
    loginState: LoginState,
    viewModel: LoginViewModel,
    showRemoteActivation: MutableState<Boolean>
) {
    // Composition locals can only be read during composition, so the context is captured here and
    // then closed over by the button's click handler.
    val context = LocalContext.current
    // Vertical scrolling keeps the confirm and back buttons reachable when the screen is shorter
    // than the stacked content.
    Column(
        modifier = Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Remote Activation", 
            style = MaterialTheme.typography.headlineSmall, 
            color = PrimaryColor,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "To manage your playlist from computer/phone, please visit:", 
            style = MaterialTheme.typography.bodyMedium, 
            color = Color.Gray,
            textAlign = TextAlign.Center
        )
        Text(
            "https://activation.example", 
            style = MaterialTheme.typography.titleMedium, 
            color = Color.White, 
            modifier = Modifier.padding(vertical = 4.dp),
            fontWeight = FontWeight.Bold
        )
        
        Spacer(Modifier.height(24.dp))
        // Both values are shown exactly as they are passed in, and nothing here formats or checks
        // them.
        ActivationInfoBox("ACTIVATION CODE", activationCode)
        
        Spacer(Modifier.height(16.dp))
        ActivationInfoBox("DEVICE KEY (PIN)", deviceKey)
        
        Spacer(Modifier.height(32.dp))
        // The Surface supplies the 64 dp rounded, semi-transparent frame and its border. The
        // Button fills it with a transparent container, so that frame stays visible behind the
        // label.
        Surface(
            modifier = Modifier.fillMaxWidth().height(64.dp),
            shape = RoundedCornerShape(16.dp),
            color = GlassSurface.copy(alpha = 0.3f),
            border = BorderStroke(1.dp, GlassBorder)
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The button stays enabled in every login state, so each tap, including one during
                // Loading, starts another sync call.
                Button(
                    onClick = { viewModel.syncRemoteActivation(context) },
                    modifier = Modifier.fillMaxSize(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = Color.White)
                ) {
                    Text("I HAVE ACTIVATED", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Once loginState leaves Error, the visibility turns false and the cast yields null, so
        // the text is empty while the exit animation runs.
        AnimatedVisibility(visible = loginState is LoginState.Error) {
            Text(
                (loginState as? LoginState.Error)?.message ?: "", 
                color = ErrorRed, 
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodySmall
            )
        }
        
        // Only the caller's flag changes here, and loginState and the view model are left as they
        // are.
        TextButton(
            onClick = { showRemoteActivation.value = false },
            modifier = Modifier.padding(top = 8.dp)
        ) {
            Text("Back to Manual Setup", color = Color.Gray)
        }
    }
}
