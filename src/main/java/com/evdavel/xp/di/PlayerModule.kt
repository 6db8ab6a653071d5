/*
 * Builds the app-wide media player by wiring a track selector, tuned buffering and an HTTP source
 * into one ExoPlayer. The HTTP source sends a fixed User-Agent, follows redirects between http and
 * https, and uses 20-second timeouts. Because the player is a singleton exposed as Player, every
 * injection point shares one instance and its playback state.
 */
package com.evdavel.xp.di

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlayerModule {

    @OptIn(UnstableApi::class)
    @Provides
    @Singleton
    fun provideExoPlayer(@ApplicationContext context: Context): Player {
        val trackSelector = DefaultTrackSelector(context)
        trackSelector.setParameters(trackSelector.buildUponParameters())

        // The values, in order: keep at least 15 s and at most 50 s buffered, start playback once
        // 2.5 s are buffered, and after a stall wait for 5 s. Up to 5 s already played is kept,
        // from a keyframe, for short seeks back.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15_000, 50_000, 2_500, 5_000)
            .setBackBuffer(5_000, true)
            .build()

        // HTTP DataSource Factory with User-Agent and cross-protocol redirects
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(
                "IPTVSmarters/1.0 (Linux;Android 12) ExoPlayerLib/2.18.2"
            )
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(20_000)
            .setReadTimeoutMs(20_000)

        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(httpDataSourceFactory)

        return ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .build().apply {
                // Playback begins as soon as media is prepared and buffered, with no separate play
                // call.
                playWhenReady = true
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }
    }
}
