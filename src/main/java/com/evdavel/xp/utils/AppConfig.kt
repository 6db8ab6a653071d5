package com.evdavel.xp.utils

/**
 * CONFIGURAÇÕES GERAIS DA HERO IPTV
 */
object AppConfig {
    /**
     * const values are inlined where they are used, so changing one means recompiling those
     * callers.
     */
    const val APP_NAME = "HERO IPTV"
    const val REMOTE_API_URL = "https://streaming-portal.example/api.php"
    const val MAIN_WEBSITE_URL = "https://streaming-portal.example"
}
