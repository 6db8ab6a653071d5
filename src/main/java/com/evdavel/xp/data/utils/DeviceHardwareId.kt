package com.evdavel.xp.data.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Derives device identifiers from ANDROID_ID, plus a random key that is kept in SharedPreferences.
 */
object DeviceHardwareId {

    /**
     * Récupère l'ID unique de la box (MAC-like pour Xtream).
     * On utilise ANDROID_ID comme identifiant unique pour générer un format MAC compatible Xtream.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        // ANDROID_ID can be null or blank, so the next step checks it before formatting.
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        
        // Every device without a usable ANDROID_ID gets this same fixed value, so the value is not
        // unique to one device.
        return if (androidId.isNullOrBlank()) {
            "00:11:22:33:44:55"
        } else {
            // Formater l'ANDROID_ID en format MAC pour Xtream
            formatAsMac(androidId)
        }
    }

    /**
     * Génère un code d'activation basé sur l'ANDROID_ID.
     * 
     * Format: 8 chiffres, déterministe pour un même ANDROID_ID.
     */
    fun getActivationCode(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        
        // Only null falls back here, so a blank ID is hashed like any other.
        if (androidId == null) {
            return "12345678" // Fallback si impossible de récupérer l'ID
        }
        
        // Générer un code à 8 chiffres de manière déterministe à partir du hash de l'ANDROID_ID
        val hash = androidId.hashCode().toLong()
        // The Int hash is widened to Long first, so negating the lowest Int value cannot overflow.
        val positiveHash = if (hash < 0) -hash else hash
        
        // Ramener le hash dans l'intervalle 10000000..99999999
        val code = (positiveHash % 90000000L + 10000000L).toString()
        return code
    }

    /**
     * Génère et sauvegarde un code d'activation s'il n'existe pas déjà.
     * Utilise SharedPreferences pour le conserver.
     */
    fun getDeviceKey(context: Context): String {
        val prefs = context.getSharedPreferences("hero_activation", Context.MODE_PRIVATE)
        var deviceKey = prefs.getString("device_key", null)
        
        // The key is generated once and then reused until the app data is cleared.
        if (deviceKey == null) {
            // Générer un nouveau code
            deviceKey = (100000..999999).random().toString()
            // apply() writes in the background, and the key returned below does not wait for that
            // write.
            prefs.edit().putString("device_key", deviceKey).apply()
        }
        
        return deviceKey
    }
    
    /**
     * Formate une chaîne (ANDROID_ID) en format MAC (XX:XX:XX:XX:XX:XX)
     */
    private fun formatAsMac(input: String): String {
        // Non-alphanumeric characters are dropped before pairing, and at most 12 characters are
        // used, giving six pairs.
        val hex = input.uppercase().filter { it.isLetterOrDigit() }
        val builder = StringBuilder()
        // On prend les 12 premiers caractères, par paires
        for (index in 0 until minOf(hex.length, 12) step 2) {
            if (index > 0) {
                builder.append(":")
            }
            builder.append(hex.substring(index, index + 2))
        }
        
        // S'assurer qu'on a assez de caractères
        while (builder.length < 17) {
            if (builder.length % 3 == 2) {
                builder.append(":")
            }
            builder.append("0")
        }
        return builder.toString()
    }
}
