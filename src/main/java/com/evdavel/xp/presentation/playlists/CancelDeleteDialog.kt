/*
 * Returns, rather than runs, a lambda that clears the pending deletion by setting showDeleteDialog
 * to null.
 */
package com.evdavel.xp.presentation.playlists

import androidx.compose.runtime.MutableState

import com.evdavel.xp.domain.models.UserCredentials

fun CancelDeleteDialog(showDeleteDialog: MutableState<UserCredentials?>) = {
    showDeleteDialog.value = null
}
