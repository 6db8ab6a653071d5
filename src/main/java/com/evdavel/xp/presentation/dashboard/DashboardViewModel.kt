/*
 * Drives the dashboard's Compose state for a section: MOVIES, SERIES, or anything else treated as
 * live. loadData reads the stored credentials, may re-authenticate, then loads categories and the
 * first category's streams into Loading, Error or Success. selectCategory swaps only the stream
 * list inside an existing Success. loadSeriesDetails fills a separate details slot. All fetches
 * run in viewModelScope, and results are dropped when currentSection no longer matches the section
 * the fetch started with. Movie and series items are mapped into LiveChannel so the screen renders
 * one list type.
 */
package com.evdavel.xp.presentation.dashboard

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.models.SeriesDetails
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.models.VodItem
import com.evdavel.xp.domain.repository.IptvRepository
import com.evdavel.xp.domain.use_cases.GetCategoriesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val repository: IptvRepository
) : ViewModel() {

    /**
     * Only loadData sets Loading or Error; selectCategory replaces this only while it is already
     * Success.
     */
    var dashboardState by mutableStateOf<DashboardState>(DashboardState.Loading)
        private set

    /**
     * Stays null until loadData has read the repository; selectCategory and loadSeriesDetails
     * silently do nothing while it is null.
     */
    var credentials by mutableStateOf<UserCredentials?>(null)
        private set


    /**
     * The section guard for every fetch; it is written synchronously, so a coroutine that is still
     * running sees a newer value.
     */
    var currentSection by mutableStateOf("LIVE")
        private set

    var selectedSeriesDetails by mutableStateOf<SeriesDetails?>(null)
        private set

    fun loadData(section: String) {
        // Set before launching so that any earlier in-flight load for another section fails its
        // section check and discards its result.
        currentSection = section
        selectedSeriesDetails = null
        viewModelScope.launch {
            dashboardState = DashboardState.Loading
            // Written to the public field even when null, so a missing playlist also disables the
            // other actions.
            credentials = repository.getCredentials()
            val creds = credentials ?: run {
                dashboardState = DashboardState.Error("No active playlist found. Please login again.")
                return@launch
            }

            // If account info is missing expiry, try to re-authenticate to refresh it
            var fullCreds = creds
            // Re-authenticates only Xtream-style accounts with no expiry. If that fails, loading
            // continues with the old credentials. If the re-read returns null, the old credentials
            // are kept.
            if (!creds.isM3u && !creds.isDirectStream && creds.expiryDate == null) {
                Log.d("EvdaVel", "Expiry missing, re-authenticating...")
                val authResult = repository.authenticate(creds)
                if (authResult.isSuccess) {
                    fullCreds = repository.getCredentials() ?: fullCreds
                    credentials = fullCreds
                }
            }

            // Any section other than MOVIES or SERIES, for example "LIVE" or an unknown string,
            // loads live categories.
            val catResult = when (section) {
                "MOVIES" -> getCategoriesUseCase.getVod(fullCreds)
                "SERIES" -> getCategoriesUseCase.getSeries(fullCreds)
                else -> getCategoriesUseCase.getLive(fullCreds)
            }
            // A later loadData for another section has taken over; this answer is dropped.
            if (section != currentSection) return@launch
            
            if (catResult.isSuccess) {
                val categories = catResult.getOrNull() ?: emptyList()
                // Only the first category's streams are loaded up front, and that category becomes
                // the selected one.
                val firstCategoryId = categories.firstOrNull()?.categoryId
                
                if (firstCategoryId != null) {
                    val streamsResult = when (section) {
                        "MOVIES" -> repository.getVodStreams(fullCreds, firstCategoryId)
                        "SERIES" -> repository.getSeriesStreams(fullCreds, firstCategoryId)
                        else -> repository.getLiveStreams(fullCreds, firstCategoryId)
                    }
                    // A second check, because the stream fetch is another suspension point where
                    // the section may have changed.
                    if (section != currentSection) return@launch
                    
                    Log.d("EvdaVel", "Dashboard VM Expiry: ${fullCreds.expiryDate}")
                    dashboardState = DashboardState.Success(
                        categories = categories, 
                        channels = (streamsResult.getOrNull() ?: emptyList()).map { 
                            // VodItem keeps its own fields but gets no EPG id and zero archive
                            // values. Any other type becomes a placeholder whose name is its
                            // toString().
                            when(it) {
                                is LiveChannel -> it
                                is VodItem -> LiveChannel(
                                    num = it.num,
                                    name = it.name,
                                    streamType = it.streamType,
                                    streamId = it.streamId,
                                    streamIcon = it.streamIcon,
                                    epgChannelId = null,
                                    added = it.added,
                                    categoryId = it.categoryId,
                                    customSid = it.customSid,
                                    tvArchive = 0,
                                    directSource = it.directSource,
                                    tvArchiveDuration = 0,
                                    containerExtension = it.containerExtension
                                )
                                else -> LiveChannel(0, it.toString(), "", "0", "", null, "", "", null, 0, "", 0)
                            }
                        },
                        selectedCategoryId = firstCategoryId,
                        expiryDate = fullCreds.expiryDate,
                        accountStatus = fullCreds.accountStatus
                    )
                } else {
                    // An empty category list is still Success, with no channels and no selected
                    // category.
                    dashboardState = DashboardState.Success(
                        categories = categories, 
                        channels = emptyList(), 
                        selectedCategoryId = null,
                        expiryDate = fullCreds.expiryDate,
                        accountStatus = fullCreds.accountStatus
                    )
                }
            } else {
                // Uses the failure's message if it has one, otherwise a fixed text.
                dashboardState = DashboardState.Error(catResult.exceptionOrNull()?.message ?: "Failed to load categories")
            }
        }
    }

    fun selectCategory(categoryId: String) {
        viewModelScope.launch {
            val creds = credentials ?: return@launch
            // Cleared before the state check, so the details close even when no Success exists
            // yet.
            selectedSeriesDetails = null // Clear details when switching categories
            val currentState = dashboardState
            // Categories can only be switched once a Success state exists. The state is captured
            // before the fetch, so the copy is built from that snapshot; it is dropped if the
            // section changed meanwhile.
            if (currentState is DashboardState.Success) {
                val section = currentSection
                val streamsResult = when (section) {
                    "MOVIES" -> repository.getVodStreams(creds, categoryId)
                    "SERIES" -> repository.getSeriesStreams(creds, categoryId)
                    else -> repository.getLiveStreams(creds, categoryId)
                }
                if (section != currentSection) return@launch
                
                // copy keeps the snapshot's categories, expiry and account status. A failed fetch
                // shows an empty list for the chosen category.
                dashboardState = currentState.copy(
                    channels = (streamsResult.getOrNull() ?: emptyList()).map { 
                        when(it) {
                            is LiveChannel -> it
                            is VodItem -> LiveChannel(
                                num = it.num,
                                name = it.name,
                                streamType = it.streamType,
                                streamId = it.streamId,
                                streamIcon = it.streamIcon,
                                epgChannelId = null,
                                added = it.added,
                                categoryId = it.categoryId,
                                customSid = it.customSid,
                                tvArchive = 0,
                                directSource = it.directSource,
                                tvArchiveDuration = 0,
                                containerExtension = it.containerExtension
                            )
                            else -> LiveChannel(0, it.toString(), "", "0", "", null, "", "", null, 0, "", 0)
                        }
                    },
                    selectedCategoryId = categoryId
                )
            }
        }
    }

    fun loadSeriesDetails(seriesId: String) {
        viewModelScope.launch {
            val creds = credentials ?: return@launch
            // A failed lookup leaves the previous value unchanged. This fetch does not check the
            // section before writing.
            repository.getSeriesDetails(creds, seriesId).onSuccess {
                selectedSeriesDetails = it
            }
        }
    }

    /**
     * Lets the UI close the details without going through a category switch or a reload.
     */
    fun clearSeriesDetails() {
        selectedSeriesDetails = null
    }

    fun logout() {
        // Only the repository is told; this ViewModel's state fields keep their values.
        repository.logout()
    }
}
