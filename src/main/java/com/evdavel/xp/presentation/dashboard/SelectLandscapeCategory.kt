/*
 * Forwards the chosen category name unchanged to the view model's selectCategory.
 */
package com.evdavel.xp.presentation.dashboard

internal class SelectLandscapeCategory(
    private val viewModel: DashboardViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.selectCategory(it)
    }
}
