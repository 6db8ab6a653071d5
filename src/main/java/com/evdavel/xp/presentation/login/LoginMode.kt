/*
 * Picks which of three ways the login screen signs in.
 */
package com.evdavel.xp.presentation.login

enum class LoginMode { XTREAM, M3U, DIRECT_STREAM }
