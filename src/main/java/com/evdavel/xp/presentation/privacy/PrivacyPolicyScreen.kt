/*
 * Renders a fixed, scrollable privacy policy page with Jetpack Compose and Material 3. The public
 * screen builds a Scaffold whose top bar back button only calls the caller's onBack lambda, so the
 * caller decides what going back means. The body is one vertically scrolling column: a header, a
 * bordered intro card, then seven numbered sections. Each section goes through the private
 * PolicySection helper, so they all share one card style. The only state kept is the scroll
 * position, and all of the text is written directly in the code.
 */
package com.evdavel.xp.presentation.privacy

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdavel.xp.presentation.theme.BackgroundDark
import com.evdavel.xp.presentation.theme.DrawerBackground
import com.evdavel.xp.presentation.theme.PolicyBox
import com.evdavel.xp.presentation.theme.PolicyBullet
import com.evdavel.xp.presentation.theme.PolicyText
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults carry the experimental Material 3
 * marker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyScreen(
    onBack: () -> Unit
) {
    // BackgroundDark fills the area behind the content. The Column applies innerPadding before
    // verticalScroll, so the scrolling area starts below the top bar and the first text is not
    // hidden under it. rememberScrollState keeps the scroll offset across recompositions.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Privacy Policy",
                        color = PolicyText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The AutoMirrored arrow flips to point the other way in right-to-left
                        // layouts, and the "Back" description is the label read by accessibility
                        // services.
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
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header
            Text(
                text = "Privacy Policy",
                color = PrimaryColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            // The update line is plain text, so it only changes when this string is edited.
            Text(
                text = "Last updated: April 2026",
                color = PolicyBullet,
                fontSize = 13.sp
            )

            // Only the intro card has a border. Its colour is PrimaryColor at 30% opacity; copy
            // makes a new Color and leaves PrimaryColor unchanged. With the PolicyBox background,
            // this sets the summary apart from the numbered sections.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = PolicyBox),
                shape = RoundedCornerShape(16.dp),
                border = BorderStroke(1.dp, PrimaryColor.copy(alpha = 0.30f))
            ) {
                // The 16dp padding sits on the Text inside the card, which gives the same inner
                // inset that PolicySection gets from its padded Column.
                Text(
                    text = "Stream XP respects your privacy. We only collect the data needed to provide the app experience.",
                    color = PolicyText,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    modifier = Modifier.padding(16.dp)
                )
            }

            // Each body is built by joining literal strings, and Text shows each "\n" as a line
            // break. For example, four bullet pieces joined by three "\n" give four lines, each
            // starting with its own bullet character.
            PolicySection(
                title = "1. Information We Collect",
                body = "• App playback settings and user preferences\n" +
                        "• Device information needed for app functionality\n" +
                        "• Watch history and viewing activity to improve experience\n" +
                        "• Basic analytics and performance logs"
            )

            PolicySection(
                title = "2. How We Use Information",
                body = "• Improve content recommendations and playback quality\n" +
                        "• Provide scrolling media experience\n" +
                        "• Detect technical issues and improve stability\n" +
                        "• Enhance app performance and user experience"
            )

            // The "\n\n" adds a blank line between the statement and the list that follows it.
            PolicySection(
                title = "3. Data Sharing",
                body = "We do not sell personal data.\n\n" +
                        "Data may be shared only when necessary with:\n" +
                        "• Legal authorities when required by law\n" +
                        "• Service providers used for technical functionality"
            )

            // Bodies without bullets are single paragraphs, and Text wraps them to the card width.
            PolicySection(
                title = "4. User Consent",
                body = "By using Stream XP, you consent to the collection and use of information as described in this Privacy Policy."
            )

            PolicySection(
                title = "5. Platform Compliance",
                body = "Stream XP complies with platform guidelines including Google Play and App Store policies regarding data privacy, third-party content, and user safety."
            )

            PolicySection(
                title = "6. User Rights",
                body = "• Change app preferences anytime\n" +
                        "• Request removal of personal app data\n" +
                        "• Uninstall app anytime to stop data collection"
            )

            PolicySection(
                title = "7. Contact Us",
                body = "For privacy-related questions or support, please contact through Google Play support."
            )

            // This spacer follows the column's 16dp spacedBy gap, so the space below the last card
            // is 16 + 24 = 40dp.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Draws one policy section as a full-width rounded card with a bold title above the body. The body
 * text is shown exactly as passed in.
 */
@Composable
private fun PolicySection(
    title: String,
    body: String
) {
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
            // This inner Column has no spacedBy arrangement, so the 8dp gap between title and body
            // comes only from this spacer.
            Spacer(modifier = Modifier.height(8.dp))
            // A 20sp line height on 13sp text adds extra space between wrapped lines and between
            // bullet lines.
            Text(
                text = body,
                color = PolicyText,
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
        }
    }
}
