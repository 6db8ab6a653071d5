/*
 * Collapses the caller's field panel by writing false to its shared flag.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.runtime.MutableState

internal fun HideFieldsAction(showFields: MutableState<Boolean>) {
    showFields.value = false
}
