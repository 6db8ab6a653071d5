/*
 * Hosts the whole Compose UI. On creation it keeps the screen from turning off, draws edge to
 * edge, and renders the themed navigation graph inside a full-screen surface. Every key press is
 * logged and then handed to the default handling.
 */
package com.evdavel.xp

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.evdavel.xp.presentation.navigation.AppNavGraph
import com.evdavel.xp.presentation.theme.EvdaVelTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 화면 꺼짐 방지
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // Called before setContent so the edge-to-edge window setup is already in place when the
        // content first draws.
        enableEdgeToEdge()
        setContent {
            EvdaVelTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // rememberNavController keeps the same controller across recompositions of
                    // this content.
                    AppNavGraph(rememberNavController())
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 모든 키 입력을 로그로 출력
        Log.d("HERO_IPTV_KEYS", "Key Pressed: $keyCode")
        // The superclass result is returned, so logging never consumes a key and default handling
        // such as Back still runs.
        return super.onKeyDown(keyCode, event)
    }
}
