/*
 * Gson data classes for the JSON that Xtream-style panels and the remote activation endpoint
 * return. Each @SerializedName ties a Kotlin property to the panel's snake_case key, so a property
 * can be renamed freely, but changing the string stops that field from decoding. Every property is
 * nullable, because a panel may leave out any key and Gson then leaves the field null; callers
 * must supply their own defaults. AuthResponse, SeriesInfoResponse and RemoteConfigResponse are
 * what XtreamApiService decodes directly, and SeasonDto, EpisodeDto, EpisodeInfoDto, SeriesInfoDto
 * and RemoteData are nested inside them.
 */
package com.evdavel.xp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Decodes the login reply; a reply without a user_info object gives a null userInfo, not an
 * exception.
 */
data class AuthResponse(
    @SerializedName("user_info") val userInfo: UserInfoDto?
)

/**
 * auth is read as a number and exp_date as a string, so a panel that sends them with the other
 * JSON type fails to decode.
 */
data class UserInfoDto(
    @SerializedName("auth") val auth: Int?,
    @SerializedName("status") val status: String?,
    @SerializedName("exp_date") val expDate: String?
)

data class CategoryDto(
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("parent_id") val parentId: Int?
)

/**
 * stream_id decodes to a Long, while LiveChannel carries streamId as a String (M3uParser sets it
 * to the channel number), so building a channel from this needs a conversion.
 */
data class LiveStreamDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_type") val streamType: String?,
    @SerializedName("stream_id") val streamId: Long?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("epg_channel_id") val epgChannelId: String?,
    @SerializedName("added") val added: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("custom_sid") val customSid: String?,
    @SerializedName("tv_archive") val tvArchive: Int?,
    @SerializedName("direct_source") val directSource: String?,
    @SerializedName("tv_archive_duration") val tvArchiveDuration: Int?
)

data class VodStreamDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_type") val streamType: String?,
    @SerializedName("stream_id") val streamId: Long?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("rating_5based") val rating5based: Double?,
    @SerializedName("added") val added: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("custom_sid") val customSid: String?,
    @SerializedName("direct_source") val directSource: String?
)

data class SeriesStreamDto(
    @SerializedName("num") val num: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("series_id") val seriesId: Long?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("rating_5based") val rating5based: Double?,
    @SerializedName("last_modified") val lastModified: String?,
    @SerializedName("category_id") val categoryId: String?
)

/**
 * episodes is a JSON object, so its keys are always strings, such as "1" for the list of season
 * 1's episodes.
 */
data class SeriesInfoResponse(
    @SerializedName("seasons") val seasons: List<SeasonDto>?,
    @SerializedName("episodes") val episodes: Map<String, List<EpisodeDto>>?,
    @SerializedName("info") val info: SeriesInfoDto?
)

data class SeasonDto(
    @SerializedName("name") val name: String?,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("episode_count") val episodeCount: Int?,
    @SerializedName("cover") val cover: String?
)

/**
 * Because episodeNum is typed Any?, Gson gives a JSON number as a Double and a JSON string as a
 * String, so 3 arrives as 3.0 and "3" as "3"; readers must handle both.
 */
data class EpisodeDto(
    @SerializedName("id") val id: String?,
    // Panels send the number either as a JSON number or as a string.
    @SerializedName("episode_num") val episodeNum: Any?,
    @SerializedName("title") val title: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("info") val info: EpisodeInfoDto?
)

data class EpisodeInfoDto(
    @SerializedName("plot") val plot: String?,
    @SerializedName("movie_image") val movieImage: String?,
    @SerializedName("duration") val duration: String?
)

data class SeriesInfoDto(
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("rating") val rating: String?
)

/**
 * A missing epg_listings key gives null rather than an empty list.
 */
data class EpgResponse(
    @SerializedName("epg_listings") val epgListings: List<EpgListingDto>?
)

data class EpgListingDto(
    @SerializedName("id") val id: String?,
    @SerializedName("epg_id") val epgId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("lang") val lang: String?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("channel_id") val channelId: String?,
    @SerializedName("start_timestamp") val startTimestamp: Long?,
    @SerializedName("stop_timestamp") val stopTimestamp: Long?
)

/**
 * data holds every playlist assigned to the device; it is null when the key is missing and may
 * also be an empty list.
 */
data class RemoteConfigResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: List<RemoteData>?
)
