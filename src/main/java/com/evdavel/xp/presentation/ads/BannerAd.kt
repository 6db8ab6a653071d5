/*
 * Shows a banner ad in Compose by wrapping a Google Mobile Ads AdView in AndroidView. The factory
 * builds the view once, sets its size and unit id, and starts loading. Compose destroys the view
 * when it releases it.
 */
package com.evdavel.xp.presentation.ads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

const val BannerAdUnitId = "ca-app-pub-0000000000000000/0000000000"

@Composable
fun BannerAd(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    AndroidView(
        factory = {
            AdView(context).apply {
                adSize = AdSize.BANNER
                adUnitId = BannerAdUnitId
                // The ad loads here in the factory, so it is requested once per view creation and
                // not again on recomposition.
                loadAd(AdRequest.Builder().build())
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        onRelease = { it.destroy() }
    )
}
