package com.evdavel.xp.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Paleta HERO IPTV de luxo - Gold & Black
val PrimaryColor = Color(0xFFFFD700)       // Gold
val PrimaryVariant = Color(0xFFB8860B)      // Dark Goldenrod
val SecondaryColor = Color(0xFFDAA520)      // Goldenrod
/**
 * The background (0x05) is darker than the surface (0x12), so panels look raised.
 */
val BackgroundDark = Color(0xFF050505)      // Near-black background
val SurfaceDark = Color(0xFF121212)         // Dark panel surface
val DrawerBackground = Color(0xFF0A0A0A)    // Side Drawer Black
val SecondaryDark = Color(0xFF1A1A1A)       // Dark Grey Accent
val SecondaryDarkAlt = Color(0xFF222222)    // Charcoal Accent
val PlaylistGradientEnd = Color(0xFF101010) // Gradient Fade-out for playlist cards
val TextPrimaryDark = Color(0xFFFFFFFF)      // Brilliant White
val TextSecondaryDark = Color(0xFFBDBDBD)   // Light Grey
val PolicyText = Color(0xFF888888)          // Neutral Text
val PolicyBox = Color(0xFF161616)           // Policy card surface
val PolicyBullet = Color(0xFFFFD700)        // Policy section titles
val ErrorRed = Color(0xFFFF4444)            // Red Alert
val XtreamGold = Color(0xFFD4AF37)          // Metallic Gold accent
val M3uSilver = Color(0xFFC0C0C0)           // Silver accent

// Cor Glass formal de luxo
val GlassSurface = Color(0x1AFFFFFF)         // Light alpha glass
/**
 * The top byte is alpha: 0x33 is 51/255, about 20% opacity. The 0x1A glass layers are 26/255,
 * about 10%.
 */
val GlassBorder = Color(0x33FFD700)          // Gold-tinted outlines
val GlassPrimary = Color(0x1AFFD700)         // Protagonist Gold Glass layer

// Cores de Gradiente de Login Industrial
val LoginGradientStart = Color(0xFF121212)
val LoginGradientMiddle = Color(0xFF080808)
val LoginGradientEnd = Color(0xFF000000)

/**
 * Only five text roles are set here. All other roles keep the Material 3 defaults.
 */
val AppTypography = Typography(
    displayLarge = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = (-0.5).sp
    ),
    titleLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 20.sp
    ),
    labelLarge = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.5.sp
    )
)

/**
 * extraSmall and extraLarge keep the Material 3 defaults.
 */
val AppShapes = Shapes(
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(28.dp)
)

/**
 * Roles not set here, such as tertiary and surfaceVariant, keep the Material 3 dark defaults.
 * onPrimary is black so text stays readable on the bright gold primary.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = PrimaryColor,
    onPrimary = Color.Black,
    secondary = SecondaryColor,
    onSecondary = Color.White,
    background = BackgroundDark,
    onBackground = TextPrimaryDark,
    surface = SurfaceDark,
    onSurface = TextPrimaryDark,
    error = ErrorRed
)

@Composable
fun EvdaVelTheme(
    content: @Composable () -> Unit
) {
    // Always applies the dark scheme. No light scheme exists, and the system dark-mode setting is
    // never checked.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        shapes = AppShapes,
        typography = AppTypography,
        content = content
    )
}
