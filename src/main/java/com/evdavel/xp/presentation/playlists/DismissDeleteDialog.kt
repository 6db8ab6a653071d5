/*
 * Returns a lambda, not yet run, that sets showDeleteDialog to null when invoked.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.runtime.MutableState

import com.evdavel.xp.domain.models.UserCredentials

fun DismissDeleteDialog(showDeleteDialog: MutableState<UserCredentials?>) = {
    showDeleteDialog.value = null
}
