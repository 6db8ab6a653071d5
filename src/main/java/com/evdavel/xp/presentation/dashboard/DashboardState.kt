/*
 * Models the dashboard screen as exactly one state: loading, a loaded result, or an error message.
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.LiveChannel

sealed class DashboardState {
    object Loading : DashboardState()
    /**
     * Expiry date and account status default to null, so a result can be built without account
     * details.
     */
    data class Success(
        val categories: List<Category>,
        val channels: List<LiveChannel>,
        val selectedCategoryId: String?,
        val expiryDate: String? = null,
        val accountStatus: String? = null
    ) : DashboardState()
    data class Error(val message: String) : DashboardState()
}
