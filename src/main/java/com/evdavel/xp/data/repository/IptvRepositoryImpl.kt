/*
 * Implements the IPTV repository for three account kinds: a single direct stream URL, an M3U
 * playlist URL, and an Xtream-style server queried through player_api.php. Each lookup first
 * checks the credential flags, with isDirectStream tested before isM3u, to pick a branch.
 * authenticate validates or fetches, then stores the credentials in SharedPreferences and upserts
 * them into a JSON list of saved playlists. Categories and streams are cached in memory on this
 * instance, and both saveCredentials and logout clear every cache. Favorites and playback
 * positions go through ChannelDao, and the remote-panel calls build their URL from a stored
 * setting.
 */
package com.evdavel.xp.data.repository

import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evdavel.xp.data.local.ChannelDao
import com.evdavel.xp.data.local.FavoriteChannelEntity
import com.evdavel.xp.data.local.PlaybackHistoryEntity
import com.evdavel.xp.data.remote.CategoryDto
import com.evdavel.xp.data.remote.EpgResponse
import com.evdavel.xp.data.remote.LiveStreamDto
import com.evdavel.xp.data.remote.M3uParser
import com.evdavel.xp.data.remote.RemoteData
import com.evdavel.xp.data.remote.SeriesStreamDto
import com.evdavel.xp.data.remote.VodStreamDto
import com.evdavel.xp.data.remote.XtreamApiService
import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.EpgProgram
import com.evdavel.xp.domain.models.Episode
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.models.Season
import com.evdavel.xp.domain.models.SeriesDetails
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.models.VodItem
import com.evdavel.xp.domain.repository.IptvRepository
import com.evdavel.xp.utils.AppConfig
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class IptvRepositoryImpl @Inject constructor(
    private val apiService: XtreamApiService,
    private val m3uParser: M3uParser,
    private val channelDao: ChannelDao,
    private val prefs: SharedPreferences
) : IptvRepository {

    /**
     * Parsed channels of the current M3U playlist. An empty list means not loaded, and
     * getLiveCategories and getLiveStreams then parse the URL again. getLiveStreamUrl resolves M3U
     * sources only from this list.
     */
    private var cachedM3uChannels: List<LiveChannel> = emptyList()
    /**
     * The one channel a direct-stream account exposes. getLiveStreamUrl returns its directSource,
     * or an empty string while this is null.
     */
    private var cachedDirectStreamChannel: LiveChannel? = null

    /**
     * Null means not fetched yet. A JSON-object reply returns an empty list without filling these,
     * so the next call asks the server again.
     */
    private var cachedLiveCategories: List<Category>? = null
    private var cachedVodCategories: List<Category>? = null
    private var cachedSeriesCategories: List<Category>? = null

    /**
     * Keyed by category id, or "all" when no category is given, so filtered and unfiltered results
     * are cached separately.
     */
    private val cachedLiveStreams = mutableMapOf<String, List<LiveChannel>>()
    private val cachedVodStreams = mutableMapOf<String, List<VodItem>>()
    private val cachedSeriesStreams = mutableMapOf<String, List<VodItem>>()
    
    /**
     * The one Gson instance parses server replies and also serializes the saved-playlist list.
     */
    private val gson = Gson()

    /**
     * Returns success only after the credentials are saved. Any exception thrown in any branch is
     * wrapped as "Connection error: <message>", so callers see a single failure form for network
     * and parse errors.
     */
    override suspend fun authenticate(credentials: UserCredentials): Result<Boolean> {
        return try {
            if (credentials.isDirectStream) {
                // The URL is trimmed before validation, and the trimmed value is what gets stored,
                // through the copy below.
                val streamUrl = (credentials.directStreamUrl ?: "").trim()
                if (!isValidDirectStreamUrl(streamUrl)) {
                    Result.failure(Exception("Please enter a valid M3U8 URL"))
                } else {
                    val normalized = credentials.copy(directStreamUrl = streamUrl)
                    // The channel name falls back to "Direct Stream" when playlistName is null or
                    // blank. The category id "direct_stream" matches the single category that
                    // getLiveCategories returns for this mode.
                    cachedDirectStreamChannel = LiveChannel(
                        num = 1,
                        name = normalized.playlistName?.ifBlank { "Direct Stream" } ?: "Direct Stream",
                        streamType = "live",
                        streamId = "1",
                        streamIcon = "",
                        added = "",
                        categoryId = "direct_stream",
                        tvArchive = 0,
                        directSource = streamUrl,
                        tvArchiveDuration = 0
                    )
                    // saveCredentials clears every in-memory cache, including the two fields this
                    // method sets. Later lookups rebuild the channel or re-parse the playlist when
                    // they find them empty.
                    saveCredentials(normalized)
                    saveToPlaylists(normalized)
                    Result.success(true)
                }
            } else if (credentials.isM3u) {
                android.util.Log.d("ACME_TV", "Authenticating M3U: ${credentials.m3uUrl}")
                // A null m3uUrl is passed to the parser as an empty string. A parse that yields no
                // channels is reported as failure, and nothing is saved in that case.
                val channels = m3uParser.parseFromUrl(credentials.m3uUrl ?: "")
                android.util.Log.d("ACME_TV", "M3U Parsed. Channels found: ${channels.size}")
                if (channels.isNotEmpty()) {
                    cachedM3uChannels = channels
                    saveCredentials(credentials)
                    saveToPlaylists(credentials)
                    Result.success(true)
                } else {
                    Result.failure(Exception("Failed to parse M3U playlist or playlist is empty"))
                }
            } else {
                val baseUrl = credentials.serverUrl
                // Username and password go through Uri.encode so that reserved characters survive
                // in the query. For example, a password "a&b" is sent as "a%26b" and does not
                // split into a new parameter.
                val query = StringBuilder(baseUrl)
                query.append("/player_api.php")
                query.append("?username=${Uri.encode(credentials.username)}")
                query.append("&password=${Uri.encode(credentials.password)}")
                
                Log.d("EvdaVel", "Full Auth URL: ${maskPassword(query.toString(), credentials.password)}")
                val response = apiService.authenticate(query.toString())
                
                // Only auth == 1 counts as success. A missing userInfo, or any other value, gives
                // the failure result.
                if (response.userInfo?.auth == 1) {
                    // DETECT EXPIRY FROM AUTH RESPONSE
                    val exp = response.userInfo.expDate?.toString()
                    Log.d("EvdaVel", "Raw expDate from server: $exp")
                    
                    val formattedExp = if (!exp.isNullOrBlank() && exp != "null" && exp != "0") {
                        if (exp.contains("-") || exp.contains("/")) {
                            exp // Already formatted
                        } else {
                            try {
                                val date = java.util.Date(exp.toDouble().toLong() * 1000)
                                java.text.SimpleDateFormat("dd-MM-yyyy HH:mm", java.util.Locale.getDefault()).format(date)
                            } catch (e: Exception) {
                                Log.e("EvdaVel", "Parse error for: $exp - ${e.message}")
                                "Never"
                            }
                        }
                    } else {
                        "Never"
                    }
                    
                    // accountStatus defaults to "Active" when the server omits it.
                    val updatedCredentials = credentials.copy(
                        expiryDate = formattedExp,
                        accountStatus = response.userInfo.status ?: "Active"
                    )
                    Log.d("EvdaVel", "Final Formatted Date: $formattedExp")
                    // The password is replaced only in a throwaway copy used for this log line;
                    // the saved object keeps it.
                    Log.d("EvdaVel", "Updated Credentials Object: ${updatedCredentials.copy(password = "****")}")
                    
                    saveCredentials(updatedCredentials)
                    saveToPlaylists(updatedCredentials)
                    Result.success(true)
                } else {
                    Result.failure(Exception("Authentication failed. Check credentials."))
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception("Connection error: ${e.message}"))
        }
    }

    /**
     * Clears all caches first, then writes every credential field. commit() writes synchronously,
     * so the read-back log below already sees the new value. A null expiryDate or accountStatus is
     * stored as "", and getCredentials turns "" back into null.
     */
    override fun saveCredentials(credentials: UserCredentials) {
        Log.d("EvdaVel", "Saving Credentials. Expiry: ${credentials.expiryDate}")
        // Invalidate caches when credentials change
        cachedLiveCategories = null
        cachedVodCategories = null
        cachedSeriesCategories = null
        cachedLiveStreams.clear()
        cachedVodStreams.clear()
        cachedSeriesStreams.clear()
        cachedM3uChannels = emptyList()
        cachedDirectStreamChannel = null
        
        prefs.edit().apply {
            putString("serverUrl", credentials.serverUrl)
            putString("username", credentials.username)
            putString("password", credentials.password)
            putBoolean("isM3u", credentials.isM3u)
            putBoolean("isDirectStream", credentials.isDirectStream)
            putString("m3uUrl", credentials.m3uUrl)
            putString("directStreamUrl", credentials.directStreamUrl)
            putBoolean("isRemote", credentials.isRemote)
            putString("remoteId", credentials.remoteId)
            putString("playlistName", credentials.playlistName)
            putString("expiryDate", credentials.expiryDate ?: "")
            putString("accountStatus", credentials.accountStatus ?: "")
            commit()
        }
        Log.d("EvdaVel", "Verified Saved Expiry: ${prefs.getString("expiryDate", "NOT_FOUND")}")
    }

    override fun getCredentials(): UserCredentials? {
        // Empty strings are mapped to null here, so the self-repair below treats a cleared expiry
        // as missing.
        var savedExpiryStr = prefs.getString("expiryDate", null)?.takeIf { it.isNotEmpty() }
        val savedAccountStatus = prefs.getString("accountStatus", null)?.takeIf { it.isNotEmpty() }
        
        // If we have a yyyy-MM-dd value, convert it to dd-MM-yyyy
        if (savedExpiryStr != null && savedExpiryStr.contains("-") && savedExpiryStr.indexOf("-") == 4) {
            try {
                val sdfInput = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                val sdfOutput = java.text.SimpleDateFormat("dd-MM-yyyy HH:mm", java.util.Locale.getDefault())
                val date = sdfInput.parse(savedExpiryStr)
                if (date != null) savedExpiryStr = sdfOutput.format(date)
            } catch (e: Exception) {}
        }

        // Missing keys give empty strings for the server fields and false for the flags, so a
        // fresh install reaches the null return below.
        var creds = UserCredentials(
            serverUrl = prefs.getString("serverUrl", "") ?: "",
            username = prefs.getString("username", "") ?: "",
            password = prefs.getString("password", "") ?: "",
            isM3u = prefs.getBoolean("isM3u", false),
            isDirectStream = prefs.getBoolean("isDirectStream", false),
            isRemote = prefs.getBoolean("isRemote", false),
            m3uUrl = prefs.getString("m3uUrl", null),
            directStreamUrl = prefs.getString("directStreamUrl", null),
            playlistName = prefs.getString("playlistName", null),
            remoteId = prefs.getString("remoteId", null),
            expiryDate = savedExpiryStr,
            accountStatus = savedAccountStatus
        )

        // Self-repair expiry if missing on main credentials but present in playlist history
        if (creds.expiryDate == null) {
            // Finds the saved playlist with the same identity rule as saveToPlaylists: remoteId
            // for remote entries that have one, buildKey otherwise.
            val savedPlaylists = getSavedPlaylists()
            val match = savedPlaylists.find { 
                if (creds.isRemote && !creds.remoteId.isNullOrBlank()) {
                    it.isRemote && it.remoteId == creds.remoteId
                } else {
                    it.buildKey() == creds.buildKey()
                }
            }
            // Copies expiry and status from the match and saves them. That saveCredentials call
            // also clears every in-memory cache as a side effect of this read.
            if (match?.expiryDate != null) {
                creds = creds.copy(
                    expiryDate = match.expiryDate,
                    accountStatus = match.accountStatus
                )
                // Save it back so it's fixed for next time
                saveCredentials(creds)
            }
        }

        // Returns credentials only when the flagged mode has its required fields: a direct URL, an
        // M3U URL, or server, username and password for an Xtream account. Otherwise it returns
        // null, meaning no usable login.
        return if ((creds.isDirectStream && !creds.directStreamUrl.isNullOrBlank()) ||
            (creds.isM3u && !creds.m3uUrl.isNullOrBlank()) ||
            (!creds.isM3u && !creds.isDirectStream &&
                creds.serverUrl.isNotBlank() &&
                creds.username.isNotBlank() &&
                creds.password.isNotBlank())) {
            creds
        } else {
            null
        }
    }

    /**
     * A missing key reads as "[]". Malformed JSON, or a null parse result, yields an empty list,
     * so this never throws to callers.
     */
    override fun getSavedPlaylists(): List<UserCredentials> {
        val json = prefs.getString("saved_playlists", "[]") ?: "[]"
        val type = object : TypeToken<List<UserCredentials>>() {}.type
        return try {
            gson.fromJson<List<UserCredentials>?>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Upserts by identity, using remoteId when the entry is remote with a non-blank remoteId and
     * buildKey otherwise. The old entry is removed and the new one appended, so an updated
     * playlist moves to the end of the list.
     */
    override fun saveToPlaylists(credentials: UserCredentials) {
        val list = getSavedPlaylists().toMutableList()
        // Remove existing entry with same buildKey or remoteId
        list.removeAll {
            if (credentials.isRemote && !credentials.remoteId.isNullOrBlank()) {
                it.isRemote && it.remoteId == credentials.remoteId
            } else {
                it.buildKey() == credentials.buildKey()
            }
        }
        // Add new/updated entry
        list.add(credentials)
        val json = gson.toJson(list)
        prefs.edit().putString("saved_playlists", json).commit()
    }

    /**
     * Uses the same identity rule as saveToPlaylists. When nothing matches, the unchanged list is
     * still rewritten.
     */
    override fun deletePlaylist(credentials: UserCredentials) {
        val list = getSavedPlaylists().toMutableList()
        list.removeAll {
            if (credentials.isRemote && !credentials.remoteId.isNullOrBlank()) {
                it.isRemote && it.remoteId == credentials.remoteId
            } else {
                it.buildKey() == credentials.buildKey()
            }
        }
        val json = gson.toJson(list)
        prefs.edit().putString("saved_playlists", json).commit()
    }

    override suspend fun getLiveCategories(credentials: UserCredentials): Result<List<Category>> {
        return try {
            // The single fixed category id "direct_stream" is the same one the direct channel
            // carries, so filtering by it in getLiveStreams finds that channel.
            if (credentials.isDirectStream) {
                Result.success(listOf(Category("direct_stream", "M3U8", 0)))
            } else if (credentials.isM3u) {
                if (cachedM3uChannels.isEmpty()) {
                    cachedM3uChannels = m3uParser.parseFromUrl(credentials.m3uUrl ?: "")
                }
                // Categories for M3U are derived by the parser from the cached channels, not
                // fetched from a server.
                Result.success(m3uParser.extractCategories(cachedM3uChannels))
            } else {
                cachedLiveCategories?.let { return Result.success(it) }
                val query = "${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_live_categories"
                Log.d("EvdaVel", "Fetching Live Categories: ${maskPassword(query, credentials.password)}")
                val responseBody = apiService.getRawResponse(query).string()
                // The Xtream API answers with an object, not an array, in some cases. That reply
                // is returned as an empty success and is not cached.
                if (responseBody.trim().startsWith("{")) {
                    Log.w("EvdaVel", "Received JSON Object instead of Array for Live Categories")
                    return Result.success(emptyList())
                }
                val dtos: List<CategoryDto> = gson.fromJson(responseBody, object : TypeToken<List<CategoryDto>>() {}.type)
                // A null id becomes "", a null name becomes "Unknown", and parentId is passed
                // through unchanged.
                val categories = dtos.map { Category(it.categoryId ?: "", it.categoryName ?: "Unknown", it.parentId) }
                cachedLiveCategories = categories
                Result.success(categories)
            }
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching live categories", e)
            Result.failure(e)
        }
    }

    override suspend fun getVodCategories(credentials: UserCredentials): Result<List<Category>> {
        return try {
            // Only a direct stream whose URL contains this fixed marker gets a demo category.
            // Every other account, M3U and plain direct stream included, goes on to the server
            // query built from serverUrl.
            if (credentials.isDirectStream && credentials.directStreamUrl?.contains("albkanalemusic.m3u8") == true) {
                return Result.success(listOf(Category("demo_movies", "Demo Movies", 0)))
            }
            // Same caching and object-reply rules as getLiveCategories.
            cachedVodCategories?.let { return Result.success(it) }
            val query = "${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_vod_categories"
            Log.d("EvdaVel", "Fetching VOD Categories: ${maskPassword(query, credentials.password)}")
            val responseBody = apiService.getRawResponse(query).string()
            if (responseBody.trim().startsWith("{")) {
                Log.w("EvdaVel", "Received JSON Object instead of Array for VOD Categories")
                return Result.success(emptyList())
            }
            val dtos: List<CategoryDto> = gson.fromJson(responseBody, object : TypeToken<List<CategoryDto>>() {}.type)
            val categories = dtos.map { Category(it.categoryId ?: "", it.categoryName ?: "Unknown", it.parentId) }
            cachedVodCategories = categories
            Result.success(categories)
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching VOD categories", e)
            Result.failure(e)
        }
    }

    override suspend fun getSeriesCategories(credentials: UserCredentials): Result<List<Category>> {
        return try {
            // Mirrors getVodCategories, with the demo category id "demo_series".
            if (credentials.isDirectStream && credentials.directStreamUrl?.contains("albkanalemusic.m3u8") == true) {
                return Result.success(listOf(Category("demo_series", "Demo Series", 0)))
            }
            // Same caching and object-reply rules as getLiveCategories.
            cachedSeriesCategories?.let { return Result.success(it) }
            val query = "${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_series_categories"
            Log.d("EvdaVel", "Fetching Series Categories: ${maskPassword(query, credentials.password)}")
            val responseBody = apiService.getRawResponse(query).string()
            if (responseBody.trim().startsWith("{")) {
                Log.w("EvdaVel", "Received JSON Object instead of Array for Series Categories")
                return Result.success(emptyList())
            }
            val dtos: List<CategoryDto> = gson.fromJson(responseBody, object : TypeToken<List<CategoryDto>>() {}.type)
            val categories = dtos.map { Category(it.categoryId ?: "", it.categoryName ?: "Unknown", it.parentId) }
            cachedSeriesCategories = categories
            Result.success(categories)
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching series categories", e)
            Result.failure(e)
        }
    }

    override suspend fun getLiveStreams(credentials: UserCredentials, categoryId: String?): Result<List<LiveChannel>> {
        return try {
            if (credentials.isDirectStream) {
                val streamUrl = (credentials.directStreamUrl ?: "").trim()
                // The URL is validated again here because the credentials may come from storage
                // rather than from authenticate.
                if (!isValidDirectStreamUrl(streamUrl)) {
                    return Result.failure(Exception("Invalid direct stream URL"))
                }

                // Reuses the cached channel with its name and URL refreshed, or builds a new one.
                // The name fallback here is "M3U8 Stream", unlike the "Direct Stream" used in
                // authenticate.
                val channel = cachedDirectStreamChannel?.copy(
                    name = credentials.playlistName?.ifBlank { "M3U8 Stream" } ?: "M3U8 Stream",
                    directSource = streamUrl
                ) ?: LiveChannel(
                    num = 1,
                    name = credentials.playlistName?.ifBlank { "M3U8 Stream" } ?: "M3U8 Stream",
                    streamType = "live",
                    streamId = "1",
                    streamIcon = "",
                    added = "",
                    categoryId = "direct_stream",
                    tvArchive = 0,
                    directSource = streamUrl,
                    tvArchiveDuration = 0
                )

                cachedDirectStreamChannel = channel
                // A null or blank categoryId returns the channel. Any other id returns an empty
                // list unless it is "direct_stream".
                val filtered = if (!categoryId.isNullOrBlank()) {
                    listOf(channel).filter { it.categoryId == categoryId }
                } else {
                    listOf(channel)
                }
                Result.success(filtered)
            } else if (credentials.isM3u) {
                if (cachedM3uChannels.isEmpty()) {
                    cachedM3uChannels = m3uParser.parseFromUrl(credentials.m3uUrl ?: "")
                }
                // Only null means all channels here. An empty string filters, and matches only
                // channels whose categoryId is "", unlike the blank check in the direct branch.
                val filtered = if (categoryId != null) {
                    cachedM3uChannels.filter { it.categoryId == categoryId }
                } else {
                    cachedM3uChannels
                }
                Result.success(filtered)
            } else {
                // Null categoryId is cached under "all", matching the unfiltered request below,
                // which sends no category_id.
                val cacheKey = categoryId ?: "all"
                cachedLiveStreams[cacheKey]?.let { return Result.success(it) }
                val query = buildString {
                    append("${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_live_streams")
                    if (categoryId != null) append("&category_id=$categoryId")
                }
                Log.d("EvdaVel", "Fetching Live Streams: ${maskPassword(query, credentials.password)}")
                val responseBody = apiService.getRawResponse(query).string()
                if (responseBody.trim().startsWith("{")) {
                    Log.w("EvdaVel", "Received JSON Object instead of Array for Live Streams")
                    return Result.success(emptyList())
                }
                // Each missing DTO field gets a default. streamId is stringified, or "0" when
                // absent, and the icon goes through sanitizeLogoUrl.
                val dtos: List<LiveStreamDto> = gson.fromJson(responseBody, object : TypeToken<List<LiveStreamDto>>() {}.type)
                val channels = dtos.map { dto ->
                    LiveChannel(
                        num = dto.num ?: 0,
                        name = dto.name ?: "Unknown",
                        streamType = dto.streamType ?: "live",
                        streamId = dto.streamId?.toString() ?: "0",
                        streamIcon = sanitizeLogoUrl(dto.streamIcon ?: ""),
                        epgChannelId = dto.epgChannelId,
                        added = dto.added ?: "",
                        categoryId = dto.categoryId ?: "",
                        customSid = dto.customSid,
                        tvArchive = dto.tvArchive ?: 0,
                        directSource = dto.directSource ?: "",
                        tvArchiveDuration = dto.tvArchiveDuration ?: 0
                    )
                }
                cachedLiveStreams[cacheKey] = channels
                Result.success(channels)
            }
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching live streams", e)
            Result.failure(e)
        }
    }

    override suspend fun getVodStreams(credentials: UserCredentials, categoryId: String?): Result<List<VodItem>> {
        return try {
            // The demo branch returns two fixed items built with positional arguments.
            // directStreamUrl cannot be null inside it because the contains check above returned
            // true.
            if (credentials.isDirectStream && credentials.directStreamUrl?.contains("albkanalemusic.m3u8") == true) {
                val demo = listOf(
                    VodItem(1, "Demo Movie 1", "movie", "1", "", "5.0", 5.0, "", "demo_movies", "mp4", null, credentials.directStreamUrl!!),
                    VodItem(2, "Demo Movie 2", "movie", "2", "", "4.5", 4.5, "", "demo_movies", "mp4", null, credentials.directStreamUrl!!)
                )
                return Result.success(demo)
            }
            // Keyed by category id, with "all" for null, as in getLiveStreams; object replies
            // return empty and are not cached.
            val cacheKey = categoryId ?: "all"
            cachedVodStreams[cacheKey]?.let { return Result.success(it) }
            val query = buildString {
                append("${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_vod_streams")
                if (categoryId != null) append("&category_id=$categoryId")
            }
            Log.d("EvdaVel", "Fetching VOD Streams: ${maskPassword(query, credentials.password)}")
            val responseBody = apiService.getRawResponse(query).string()
            if (responseBody.trim().startsWith("{")) {
                Log.w("EvdaVel", "Received JSON Object instead of Array for VOD Streams")
                return Result.success(emptyList())
            }
            val dtos: List<VodStreamDto> = gson.fromJson(responseBody, object : TypeToken<List<VodStreamDto>>() {}.type)
            // containerExtension defaults to "mp4" and streamType to "movie" when the server omits
            // them.
            val items = dtos.map { dto ->
                VodItem(
                    num = dto.num ?: 0,
                    name = dto.name ?: "Unknown",
                    streamType = dto.streamType ?: "movie",
                    streamId = dto.streamId?.toString() ?: "0",
                    streamIcon = sanitizeLogoUrl(dto.streamIcon ?: ""),
                    rating = dto.rating,
                    rating5based = dto.rating5based,
                    added = dto.added ?: "",
                    categoryId = dto.categoryId ?: "",
                    containerExtension = dto.containerExtension ?: "mp4",
                    customSid = dto.customSid,
                    directSource = dto.directSource ?: ""
                )
            }
            cachedVodStreams[cacheKey] = items
            Result.success(items)
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching VOD streams", e)
            Result.failure(e)
        }
    }

    override suspend fun getSeriesStreams(credentials: UserCredentials, categoryId: String?): Result<List<VodItem>> {
        return try {
            // Mirrors the VOD demo branch, with series items in category "demo_series".
            if (credentials.isDirectStream && credentials.directStreamUrl?.contains("albkanalemusic.m3u8") == true) {
                val demo = listOf(
                    VodItem(1, "Demo Series 1", "series", "1", "", "5.0", 5.0, "", "demo_series", "mp4", null, credentials.directStreamUrl!!),
                    VodItem(2, "Demo Series 2", "series", "2", "", "4.8", 4.8, "", "demo_series", "mp4", null, credentials.directStreamUrl!!)
                )
                return Result.success(demo)
            }
            // Keyed by category id, with "all" for null, as in getVodStreams; object replies
            // return empty and are not cached.
            val cacheKey = categoryId ?: "all"
            cachedSeriesStreams[cacheKey]?.let { return Result.success(it) }
            val query = buildString {
                append("${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_series")
                if (categoryId != null) append("&category_id=$categoryId")
            }
            Log.d("EvdaVel", "Fetching Series Streams: ${maskPassword(query, credentials.password)}")
            val responseBody = apiService.getRawResponse(query).string()
            if (responseBody.trim().startsWith("{")) {
                Log.w("EvdaVel", "Received JSON Object instead of Array for Series Streams")
                return Result.success(emptyList())
            }
            val dtos: List<SeriesStreamDto> = gson.fromJson(responseBody, object : TypeToken<List<SeriesStreamDto>>() {}.type)
            // Series rows map onto VodItem: seriesId becomes streamId, cover becomes the icon,
            // lastModified becomes added, and the extension is fixed at "mp4".
            val items = dtos.map { dto ->
                VodItem(
                    num = dto.num ?: 0,
                    name = dto.name ?: "Unknown",
                    streamType = "series",
                    streamId = dto.seriesId?.toString() ?: "0",
                    streamIcon = sanitizeLogoUrl(dto.cover ?: ""),
                    rating = dto.rating,
                    rating5based = dto.rating5based,
                    added = dto.lastModified ?: "",
                    categoryId = dto.categoryId ?: "",
                    containerExtension = "mp4",
                    customSid = null,
                    directSource = ""
                )
            }
            cachedSeriesStreams[cacheKey] = items
            Result.success(items)
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching series", e)
            Result.failure(e)
        }
    }

    /**
     * Has no cache and no M3U or direct-stream branch; it always queries get_series_info on
     * serverUrl.
     */
    override suspend fun getSeriesDetails(credentials: UserCredentials, seriesId: String): Result<SeriesDetails> {
        return try {
            val query = "${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_series_info&series_id=$seriesId"
            Log.d("EvdaVel", "Fetching Series Details: ${maskPassword(query, credentials.password)}")
            val response = apiService.getSeriesInfo(query)
            
            // A missing season list gives no seasons. seasonNumber defaults to 1 and episodeCount
            // to 0.
            val seasons = response.seasons?.map { dto ->
                Season(
                    name = dto.name ?: "Season ${dto.seasonNumber}",
                    seasonNumber = dto.seasonNumber ?: 1,
                    episodeCount = dto.episodeCount ?: 0,
                    cover = dto.cover
                )
            } ?: emptyList()

            // Episodes keep the response's map keys. episodeNum may arrive as a number or a
            // string: 3.0 gives 3, "07" gives 7, and "x" or null gives 0.
            val episodes = response.episodes?.mapValues { entry ->
                entry.value.map { dto ->
                    Episode(
                        id = dto.id ?: "",
                        episodeNum = when (val n = dto.episodeNum) {
                            is Number -> n.toInt()
                            is String -> n.toIntOrNull() ?: 0
                            else -> 0
                        },
                        title = dto.title ?: "Episode ${dto.episodeNum}",
                        containerExtension = dto.containerExtension ?: "mp4",
                        plot = dto.info?.plot,
                        image = dto.info?.movieImage,
                        duration = dto.info?.duration
                    )
                }
            } ?: emptyMap()
            
            // rating5based is fixed at 0.0 here, since only the info block's rating is read.
            val seriesItem = VodItem(
                num = 0,
                name = response.info?.name ?: "Unknown",
                streamType = "series",
                streamId = seriesId,
                streamIcon = sanitizeLogoUrl(response.info?.cover ?: ""),
                rating = response.info?.rating,
                rating5based = 0.0,
                added = "",
                categoryId = "",
                containerExtension = "",
                customSid = null,
                directSource = ""
            )
            Result.success(SeriesDetails(seasons, episodes, seriesItem))
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching series details", e)
            Result.failure(e)
        }
    }

    override suspend fun getEpg(credentials: UserCredentials, streamId: String): Result<List<EpgProgram>> {
        return try {
            // M3U and direct-stream accounts have no EPG source and get an empty success.
            if (credentials.isM3u || credentials.isDirectStream) return Result.success(emptyList())
            val query = "${credentials.serverUrl}/player_api.php?username=${Uri.encode(credentials.username)}&password=${Uri.encode(credentials.password)}&action=get_short_epg&stream_id=$streamId"
            Log.d("EvdaVel", "Fetching EPG: ${maskPassword(query, credentials.password)}")
            val responseBody = apiService.getRawResponse(query).string()
            // This is the reverse of the list endpoints: EPG expects a JSON object, so an array
            // reply returns empty.
            if (!responseBody.trim().startsWith("{")) {
                Log.w("EvdaVel", "Received JSON Array instead of Object for EPG")
                return Result.success(emptyList())
            }
            val response = gson.fromJson(responseBody, EpgResponse::class.java)
            // Missing timestamps become 0L, and a missing listing array gives an empty list.
            val programs = response.epgListings?.map { item ->
                EpgProgram(
                    id = item.id ?: "",
                    epgId = item.epgId ?: "",
                    title = item.title ?: "No Title",
                    lang = item.lang ?: "",
                    start = item.start ?: "",
                    end = item.end ?: "",
                    description = item.description ?: "",
                    channelId = item.channelId ?: "",
                    startTimestamp = item.startTimestamp ?: 0L,
                    stopTimestamp = item.stopTimestamp ?: 0L
                )
            } ?: emptyList()
            Result.success(programs)
        } catch (e: Exception) {
            Log.e("EvdaVel", "Error fetching EPG", e)
            Result.failure(e)
        }
    }

    /**
     * Returns "" when an M3U or direct-stream source is not in memory. For Xtream accounts,
     * streamId "42" with extension "ts" gives "<serverUrl>/live/<user>/<pass>/42.ts", with user
     * and password URI-encoded.
     */
    override suspend fun getLiveStreamUrl(credentials: UserCredentials, streamId: String, extension: String): String {
        return when {
            credentials.isM3u -> {
                // Only the in-memory playlist is searched, so after saveCredentials or logout this
                // returns "" until the playlist is parsed again.
                val channel = cachedM3uChannels.find { it.streamId == streamId }
                channel?.directSource ?: ""
            }
            credentials.isDirectStream -> cachedDirectStreamChannel?.directSource ?: ""
            else -> "${credentials.serverUrl}/live/${Uri.encode(credentials.username)}/${Uri.encode(credentials.password)}/$streamId.$extension"
        }
    }

    /**
     * Replaces the cache with whatever is parsed, even an empty list. Exceptions come back as
     * failure results rather than propagating.
     */
    override suspend fun parseM3u(url: String): Result<List<LiveChannel>> {
        return try {
            val channels = m3uParser.parseFromUrl(url)
            cachedM3uChannels = channels
            Result.success(channels)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override fun getFavoriteChannels(): Flow<List<LiveChannel>> {
        // Each emission of the DAO flow is remapped. Fields the entity does not store, namely
        // added and the archive values, get fixed defaults.
        return channelDao.getFavorites().map { favorites ->
            favorites.map { entity ->
                LiveChannel(
                    num = entity.num,
                    name = entity.name,
                    streamType = entity.streamType,
                    streamId = entity.streamId,
                    streamIcon = entity.streamIcon,
                    added = "",
                    categoryId = entity.categoryId,
                    tvArchive = 0,
                    directSource = entity.directSource,
                    tvArchiveDuration = 0
                )
            }
        }
    }

    /**
     * Stores only the fields getFavoriteChannels can rebuild, keyed by streamId.
     */
    override suspend fun addFavorite(channel: LiveChannel) {
        channelDao.addFavorite(
            FavoriteChannelEntity(
                streamId = channel.streamId,
                num = channel.num,
                name = channel.name,
                streamType = channel.streamType,
                streamIcon = channel.streamIcon,
                categoryId = channel.categoryId,
                directSource = channel.directSource
            )
        )
    }

    override suspend fun removeFavorite(streamId: String) {
        channelDao.removeFavorite(streamId)
    }

    /**
     * No history row reads as position 0.
     */
    override suspend fun getPlaybackPosition(streamId: String): Long {
        return channelDao.getHistory(streamId)?.position ?: 0L
    }

    override suspend fun savePlaybackPosition(streamId: String, position: Long, duration: Long) {
        // The 10000 thresholds apply in the same unit as position and duration. With duration
        // 600000: position 5000 changes nothing, 300000 is saved, and 595000 deletes the history.
        // With a zero duration, any non-negative position deletes it.
        if (position > 10000 && position < duration - 10000) { // Don't save if less than 10s or near the end
            channelDao.saveHistory(PlaybackHistoryEntity(streamId, position, duration))
        } else if (position >= duration - 10000) {
            channelDao.deleteHistory(streamId) // If finished, delete history
        }
    }

    override suspend fun registerDevice(code: String, key: String): Result<Boolean> {
        return try {
            // The remote panel address is a setting, defaulting to AppConfig.REMOTE_API_URL
            val apiUrl = prefs.getString("remote_api_url", null) ?: AppConfig.REMOTE_API_URL
            val url = "$apiUrl?action=register&code=$code&key=$key"
            val response = apiService.getRemoteConfig(url)
            // Only a status of exactly "success" counts. Otherwise the server message, or a
            // default text, becomes the failure.
            if (response.status == "success") {
                Result.success(true)
            } else {
                Result.failure(Exception(response.message ?: "Registration failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun sanitizeLogoUrl(url: String): String {
        if (url.isEmpty()) return ""
        return when {
            url.startsWith("//") -> "http:$url"
            !url.startsWith("http") -> "http://$url"
            else -> url
        }
    }

    // Hides the password query parameter, as the URL carries it encoded, before a URL is logged
    private fun maskPassword(url: String, password: String): String {
        return url.replace("password=${Uri.encode(password)}", "password=****")
    }

    private fun isValidDirectStreamUrl(url: String): Boolean {
        return (url.startsWith("http://") || url.startsWith("https://")) &&
            (url.contains(".m3u8", ignoreCase = true) || url.contains(".ts", ignoreCase = true))
    }

    /**
     * Clears every cache and credential key. The saved_playlists list and remote_api_url are left
     * untouched, so saved playlists survive a logout.
     */
    override fun logout() {
        cachedM3uChannels = emptyList()
        cachedDirectStreamChannel = null

        cachedLiveCategories = null
        cachedVodCategories = null
        cachedSeriesCategories = null
        
        cachedLiveStreams.clear()
        cachedVodStreams.clear()
        cachedSeriesStreams.clear()

        prefs.edit().apply {
            remove("serverUrl")
            remove("username")
            remove("password")
            remove("isM3u")
            remove("isDirectStream")
            remove("isRemote")
            remove("m3uUrl")
            remove("directStreamUrl")
            remove("playlistName")
            remove("remoteId")
            remove("expiryDate")
            remove("accountStatus")
            commit()
        }
    }

    override suspend fun fetchRemoteConfig(
        code: String, key: String
    ): Result<List<RemoteData>> {
        return try {
            // Same URL source as registerDevice, but without the action parameter.
            val apiUrl = prefs.getString("remote_api_url", null) ?: AppConfig.REMOTE_API_URL
            val url = "$apiUrl?code=$code&key=$key"
            // The key is masked in the logged URL.
            android.util.Log.d("ACME_TV", "Fetching remote config for: $code with key from ${url.replace("key=$key", "key=****")}")
            val response = apiService.getRemoteConfig(url)

            when {
                // Success needs both status "success" and non-null data. A success status with no
                // data is still reported as a failure.
                response.status == "success" && response.data != null ->
                    Result.success(response.data)
                else ->
                    Result.failure(Exception(response.message ?: "Device not activated on server."))
            }
        } catch (e: Exception) {
            android.util.Log.e("ACME_TV", "Remote fetch failed", e)
            Result.failure(e)
        }
    }
}
