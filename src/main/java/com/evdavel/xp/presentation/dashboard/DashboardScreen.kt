/*
 * Draws the dashboard for one section, from the state that DashboardViewModel loads for it: a
 * spinner, an error text, or content that depends on currentSection. LIVE shows categories,
 * channels and a preview player, in three columns in landscape or with the player above two
 * columns in portrait; SERIES with loaded details shows seasons and episodes; any other section
 * shows categories and a poster grid. One PlayerViewModel feeds both the preview and the
 * fullscreen player, and isFullscreenState swaps the whole screen for the fullscreen player.
 * Selection and search state live here as MutableState values handed to the list parts and action
 * classes, which write them back to trigger recomposition.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.evdavel.xp.domain.models.Episode
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.ads.BannerAd
import com.evdavel.xp.presentation.player.PlayerViewModel
import com.evdavel.xp.presentation.theme.BackgroundDark
import com.evdavel.xp.presentation.theme.DrawerBackground
import com.evdavel.xp.presentation.theme.PrimaryColor
import com.evdavel.xp.presentation.theme.SurfaceDark
import kotlinx.coroutines.launch

/**
 * The dashboard lambdas, held once in their singleton object. The item-content parts are classes
 * with a composable invoke (a class cannot implement a composable function type), so each list
 * passes its part on as `{ itemContent(this, it) }`.
 */
private val icons = DashboardComposableSingletons

/**
 * The navigation callbacks are not called here directly; they go to the drawer and top-bar action
 * objects and the back handler.
 */
@Composable
fun DashboardScreen(
    sectionName: String,
    onLogout: () -> Unit,
    onBack: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToPlaylists: () -> Unit,
) {
    val viewModel: DashboardViewModel = hiltViewModel()
    // Both panes read playerViewModel.player, so whichever surface is shown, preview or
    // fullscreen, attaches to the same player.
    val playerViewModel: PlayerViewModel = hiltViewModel()
    // This is null when the context is not an Activity, and then no lifecycle observer is added
    // and the fullscreen actions get a null activity.
    val activity = LocalContext.current as? Activity
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Kept across the recreation that a rotation to landscape causes.
    val isFullscreenState = rememberSaveable(init = FullscreenStateFactory)
    // Unlike the fullscreen flag, these use plain remember, so a recreation resets the selected
    // channel and all search text and search modes.
    val selectedChannelState = remember { mutableStateOf<LiveChannel?>(null) }
    val isCategorySearchActive = remember { mutableStateOf(false) }
    val categorySearchQuery = remember { mutableStateOf("") }
    val isChannelSearchActive = remember { mutableStateOf(false) }
    val channelSearchQuery = remember { mutableStateOf("") }
    val isSearchActive = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // Kept while an episode plays fullscreen, so back returns to the chosen season.
    val selectedSeasonIndex = remember(viewModel.selectedSeriesDetails) { mutableIntStateOf(0) }

    // Runs on first composition and again only when sectionName changes, not on every
    // recomposition.
    LaunchedEffect(sectionName) {
        viewModel.loadData(sectionName)
    }
    // DashboardDisposeResult is the value this effect returns, so its dispose runs when the screen
    // leaves composition or playerViewModel changes.
    DisposableEffect(playerViewModel) {
        DashboardDisposeResult(playerViewModel)
    }
    // The player pauses and resumes with the activity.
    DisposableEffect(activity, playerViewModel) {
        // This is null unless the activity is a LifecycleOwner, and then playback is not paused
        // when the app goes to the background.
        val lifecycle = (activity as? LifecycleOwner)?.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> playerViewModel.pausePlayback()
                Lifecycle.Event.ON_RESUME -> playerViewModel.resumePlayback()
                else -> Unit
            }
        }
        // The observer is removed in onDispose so that it does not outlive the screen, and because
        // the effect is keyed on activity, a new activity gets a new observer.
        lifecycle?.addObserver(observer)
        onDispose { lifecycle?.removeObserver(observer) }
    }

    // One action object serves both the back handler and the fullscreen back button, so both leave
    // fullscreen the same way.
    val exitFullscreen = ExitFullscreenAction(viewModel, playerViewModel, activity, isFullscreenState)
    // Back leaves fullscreen first, then the dashboard; an open drawer is closed before either.
    BackHandler(onBack = if (isFullscreenState.value) exitFullscreen else onBack)
    // Compose gives back presses to the most recently composed enabled BackHandler, so this one,
    // placed after the first, wins while the drawer is open.
    BackHandler(enabled = drawerState.isOpen) {
        // Closing the drawer is a suspending call, so it needs a coroutine from the composition's
        // scope.
        scope.launch(block = DashboardScreenCloseDrawer(drawerState))
    }

    // Returning early means the drawer, the lists and the banner are not composed while
    // fullscreen; their remember state is dropped, but the saveable fullscreen flag and the view
    // models are kept.
    if (isFullscreenState.value) {
        DashboardFullscreenPlayer(
            viewModel = viewModel,
            playerViewModel = playerViewModel,
            onExit = exitFullscreen,
            onRetry = StartSelectedChannelAction(selectedChannelState, playerViewModel, viewModel),
        )
        return
    }

    // Reading dashboardState here makes this composable recompose whenever the view model replaces
    // the state.
    val state = viewModel.dashboardState
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = DrawerBackground) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("HERO IPTV", color = PrimaryColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    if (state is DashboardState.Success) {
                        // Expiry and status appear only once data has loaded; a null value shows
                        // as "-".
                        Text("Expiry: ${state.expiryDate ?: "-"}", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                        Text("Status: ${state.accountStatus ?: "-"}", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                    }
                }
                // Each drawer action gets the scope and drawerState, the same pair the back
                // handler uses to close the drawer.
                NavigationDrawerItem(
                    label = icons.settingsLabel,
                    icon = icons.settingsIcon,
                    selected = false,
                    onClick = DashboardScreenNavigateToSettings(scope, onNavigateToSettings, drawerState),
                )
                NavigationDrawerItem(
                    label = icons.privacyPolicyLabel,
                    icon = icons.privacyPolicyIcon,
                    selected = false,
                    onClick = DashboardScreenNavigateToPrivacy(scope, onNavigateToPrivacy, drawerState),
                )
                NavigationDrawerItem(
                    label = icons.myPlaylistsLabel,
                    icon = icons.myPlaylistsIcon,
                    selected = false,
                    onClick = DashboardPlaylistsAction(scope, onNavigateToPlaylists, drawerState),
                )
                // The logout action receives both view models besides onLogout, unlike the other
                // drawer items.
                NavigationDrawerItem(
                    label = icons.logOutLabel,
                    icon = icons.logOutIcon,
                    selected = false,
                    onClick = DashboardLogoutAction(scope, drawerState, playerViewModel, viewModel, onLogout),
                )
            }
        },
    ) {
        Column(modifier = Modifier.fillMaxSize().background(BackgroundDark)) {
            // Builds the part and invokes it at once, so its composable content is emitted here,
            // above the content box.
            DashboardSurfaceContent(scope, drawerState, playerViewModel, onBack)()
            // weight(1f) gives the content whatever height is left between the top row and the
            // banner.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when (state) {
                    is DashboardState.Loading -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = PrimaryColor,
                    )
                    is DashboardState.Error -> Text(
                        text = state.message,
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        color = Color.Red.copy(alpha = 0.8f),
                    )
                    is DashboardState.Success -> {
                        val details = viewModel.selectedSeriesDetails
                        // currentSection is compared with fixed strings; any value other than
                        // "LIVE", or "SERIES" with loaded details, falls through to the grid
                        // branch.
                        if (viewModel.currentSection == "LIVE") {
                            // Categories matching the landscape search; the portrait layout has no
                            // category search, so its query stays empty.
                            val categories = state.categories.filter {
                                // An empty query is contained in every name, so an empty search
                                // shows all items; "news" matches "World News HD" because case is
                                // ignored.
                                it.categoryName.contains(categorySearchQuery.value, ignoreCase = true)
                            }
                            // Only names are filtered here; state.channels already holds whatever
                            // the view model loaded for the selected category.
                            val channels = state.channels.filter {
                                it.name.contains(channelSearchQuery.value, ignoreCase = true)
                            }
                            // LocalConfiguration changes on rotation, so this branch is chosen
                            // again on each recomposition after a turn.
                            if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // The weights 0.25, 0.35 and 0.4 add up to 1, so categories,
                                // channels and player share the full width.
                                Row(modifier = Modifier.fillMaxSize()) {
                                    Column(modifier = Modifier.weight(0.25f).fillMaxHeight()) {
                                        DashboardSearch(
                                            title = "Categories",
                                            isActive = isCategorySearchActive,
                                            query = categorySearchQuery,
                                            onClear = ClearLandscapeCategorySearch(isCategorySearchActive, categorySearchQuery),
                                            placeholder = icons.categorySearchPlaceholder,
                                            clearIcon = icons.categorySearchClearIcon,
                                            searchIcon = icons.categorySearchIcon,
                                        )
                                        LazyColumn {
                                            // The part is built inside the list's content lambda
                                            // and called with the item scope and index; with no
                                            // key given, rows are identified by position.
                                            val itemContent = CategoryVerticalListItemContent(categories, state.selectedCategoryId, SelectLandscapeCategory(viewModel))
                                            items(count = categories.size) { itemContent(this, it) }
                                        }
                                    }
                                    Column(modifier = Modifier.weight(0.35f).fillMaxHeight()) {
                                        DashboardSearch(
                                            title = "Channels",
                                            isActive = isChannelSearchActive,
                                            query = channelSearchQuery,
                                            onClear = ClearLandscapeChannelSearch(isChannelSearchActive, channelSearchQuery),
                                            placeholder = icons.landscapeChannelSearchPlaceholder,
                                            clearIcon = icons.landscapeChannelSearchClearIcon,
                                            searchIcon = icons.landscapeChannelSearchIcon,
                                        )
                                        // The channel list gets the filtered channels, and the row
                                        // whose channel equals selectedChannelState is
                                        // highlighted.
                                        DashboardChannelList(
                                            channels = channels,
                                            selectedChannel = selectedChannelState.value,
                                            onChannelSelected = PlayLandscapeChannel(playerViewModel, viewModel, selectedChannelState),
                                        )
                                    }
                                    // The preview takes 0.4 of the width, and its height follows
                                    // from the 16:9 ratio set in DashboardPreviewPlayer.
                                    DashboardPreviewPlayer(
                                        playerViewModel = playerViewModel,
                                        onRetry = ResumeSelectedLandscapeChannel(selectedChannelState, playerViewModel, viewModel),
                                        onFullscreen = LandscapeFullscreenOnClick(activity, isFullscreenState),
                                        modifier = Modifier.weight(0.4f).padding(8.dp),
                                    )
                                }
                            } else {
                                // Portrait stacks the player at full width, and the row below
                                // takes the remaining height through weight(1f).
                                Column(modifier = Modifier.fillMaxSize()) {
                                    DashboardPreviewPlayer(
                                        playerViewModel = playerViewModel,
                                        onRetry = ResumeSelectedPortraitChannel(selectedChannelState, playerViewModel, viewModel),
                                        onFullscreen = PortraitFullscreenOnClick(activity, isFullscreenState),
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                    Row(modifier = Modifier.weight(1f)) {
                                        // Categories take 0.4 of the width and channels 0.6; the
                                        // category search is not shown in this layout.
                                        LazyColumn(modifier = Modifier.weight(0.4f).fillMaxHeight()) {
                                            val itemContent = CategoryVerticalListItemContent(categories, state.selectedCategoryId, SelectPortraitCategory(viewModel))
                                            items(count = categories.size) { itemContent(this, it) }
                                        }
                                        Column(modifier = Modifier.weight(0.6f).fillMaxHeight()) {
                                            DashboardSearch(
                                                title = "Channels",
                                                isActive = isChannelSearchActive,
                                                query = channelSearchQuery,
                                                onClear = ClearPortraitChannelSearch(isChannelSearchActive, channelSearchQuery),
                                                placeholder = icons.portraitChannelSearchPlaceholder,
                                                clearIcon = icons.portraitChannelSearchClearIcon,
                                                searchIcon = icons.portraitChannelSearchIcon,
                                            )
                                            DashboardChannelList(
                                                channels = channels,
                                                selectedChannel = selectedChannelState.value,
                                                onChannelSelected = PlayPortraitChannel(playerViewModel, viewModel, selectedChannelState),
                                            )
                                        }
                                    }
                                }
                            }
                        } else if (viewModel.currentSection == "SERIES" && details != null) {
                            // selectedSeasonIndex is remembered with selectedSeriesDetails as key,
                            // so it goes back to 0 for new details; an index past the end, such as
                            // 3 with two seasons, gives an empty episode list through getOrNull.
                            val seasons = details.seasons
                            // Episodes are keyed by the season number as a string.
                            val episodes: List<Episode> = seasons.getOrNull(selectedSeasonIndex.intValue)
                                ?.let { details.episodes[it.seasonNumber.toString()] } ?: emptyList()
                            Column(modifier = Modifier.fillMaxSize()) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // StopSeriesPlayback gets both view models, which is how this
                                    // button leaves the episode view.
                                    IconButton(onClick = StopSeriesPlayback(playerViewModel, viewModel), content = icons.backToSeriesIcon)
                                    Text(details.info.name, color = PrimaryColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                }
                                Row(modifier = Modifier.weight(1f)) {
                                    LazyColumn(modifier = Modifier.weight(0.35f).fillMaxHeight()) {
                                        // Season rows get selectedSeasonIndex itself, so picking a
                                        // season writes it and the episode list recomposes for
                                        // that season.
                                        val itemContent = SeasonItemContent(seasons, selectedSeasonIndex)
                                        items(
                                            count = seasons.size,
                                            contentType = SeriesDetailsNullContentType(seasons),
                                        ) { itemContent(this, it) }
                                    }
                                    LazyColumn(modifier = Modifier.weight(0.65f).fillMaxHeight()) {
                                        val itemContent = EpisodeItemContent(episodes, PlayEpisode(playerViewModel, viewModel, activity, isFullscreenState))
                                        // Episodes are keyed by id; a lazy list throws when two
                                        // items share a key, so ids must be unique within a
                                        // season.
                                        items(
                                            count = episodes.size,
                                            key = EpisodeKeyAt(Episode::id, episodes),
                                            contentType = EpisodeContentTypeAt(NullContentType, episodes),
                                        ) { itemContent(this, it) }
                                    }
                                }
                            }
                        } else {
                            // In this branch state.channels holds the movie or series items,
                            // filtered by the shared searchQuery.
                            val movies = state.channels.filter {
                                it.name.contains(searchQuery.value, ignoreCase = true)
                            }
                            Row(modifier = Modifier.fillMaxSize()) {
                                LazyColumn(modifier = Modifier.weight(0.3f).fillMaxHeight()) {
                                    // The full category list is used here, since this layout has
                                    // no category search.
                                    val itemContent = CategoryVerticalListItemContent(state.categories, state.selectedCategoryId, SelectMovieLibraryCategory(viewModel))
                                    items(count = state.categories.size) { itemContent(this, it) }
                                }
                                Column(modifier = Modifier.weight(0.7f).fillMaxHeight()) {
                                    // The title reads "Series" when the SERIES section has no
                                    // details open, which is when its items show as a grid.
                                    DashboardSearch(
                                        title = if (viewModel.currentSection == "SERIES") "Series" else "Movies",
                                        isActive = isSearchActive,
                                        query = searchQuery,
                                        onClear = ClearMovieLibrarySearch(isSearchActive, searchQuery),
                                        placeholder = icons.movieSearchPlaceholder,
                                        clearIcon = icons.movieSearchClearIcon,
                                        searchIcon = icons.movieSearchIcon,
                                    )
                                    // Adaptive fits as many columns of at least 120 dp as the
                                    // width allows; for example, 500 dp gives 4 columns of 125 dp.
                                    LazyVerticalGrid(columns = GridCells.Adaptive(120.dp)) {
                                        // The click handler gets the player, selection and
                                        // fullscreen state, so opening a grid item can set all
                                        // three.
                                        val itemContent = MovieGridItemContent(movies, MovieGridItemClick(viewModel, activity, playerViewModel, selectedChannelState, isFullscreenState))
                                        // The cast only restates the key part's declared type;
                                        // because of erasure, nothing is checked at run time.
                                        @Suppress("UNCHECKED_CAST")
                                        items(
                                            count = movies.size,
                                            // A null key falls back to the position, as MovieGridDefaultKey says.
                                            key = MovieGridItemKey(MovieGridDefaultKey, movies) as (Int) -> Any,
                                            span = MovieGridItemSpan({ _, _ -> GridItemSpan(1) }, movies),
                                            contentType = MovieGridContentType(NullContentType, movies),
                                        ) { itemContent(this, it) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            BannerAd()
        }
    }
}

/**
 * Selects the item and loads its stream with the section's type. A non-empty directSource (M3U
 * and direct playlists) is played as it is.
 */
internal fun dashboardScreenStartChannelPlayback(
    playerViewModel: PlayerViewModel,
    viewModel: DashboardViewModel,
    selectedChannelState: MutableState<LiveChannel?>,
    channel: LiveChannel,
) {
    // The selection is set before the stream loads, so the retry actions can read the channel even
    // if loading fails.
    selectedChannelState.value = channel
    // Sections map to player types: "MOVIES" gives "movie", "SERIES" gives "series", and
    // everything else, "LIVE" included, gives "live".
    val type = when (viewModel.currentSection) {
        "MOVIES" -> "movie"
        "SERIES" -> "series"
        else -> "live"
    }
    // streamId is passed together with directSource, the credentials and containerExtension, so
    // the player view model receives everything it needs to play the item.
    playerViewModel.loadStream(channel.streamId, type, channel.directSource, viewModel.credentials, channel.containerExtension)
}

internal fun dashboardScreenSetFullscreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun dashboardScreenGetSelectedChannel(state: MutableState<LiveChannel?>): LiveChannel? = state.value

/** Row of the channel list; the selected channel is tinted like a selected category. */
@Composable
fun ChannelListItem(channel: LiveChannel, isSelected: Boolean, onClick: () -> Unit) {
    // clickable comes before the padding, so the padded area is part of the touch target too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isSelected) PrimaryColor.copy(alpha = 0.1f) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(
            text = channel.name,
            color = if (isSelected) PrimaryColor else Color.White,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Card of the movie and series grid, showing the name. */
@Composable
fun MovieGridItem(movie: LiveChannel, onClick: () -> Unit) {
    // The outer 4 dp padding sits outside the background and clickable, which leaves a gap between
    // cards that does not react to taps.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .aspectRatio(2f / 3f)
            .background(SurfaceDark, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        Text(
            text = movie.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Row of the episode list, showing the episode number and title. */
@Composable
fun EpisodeListItem(episode: Episode, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The number is interpolated as it is, so the text shows whatever string form
        // Episode.episodeNum has.
        Text(
            text = "${episode.episodeNum}. ${episode.title}",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Covers the cast of the key part to the non-null key type that items expects.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun DashboardChannelList(
    channels: List<LiveChannel>,
    selectedChannel: LiveChannel?,
    onChannelSelected: (LiveChannel) -> Unit,
) {
    LazyColumn {
        val itemContent = ChannelListItemContent(channels, selectedChannel, onChannelSelected)
        // Channels are keyed by streamId, so two channels with the same streamId in one list make
        // the lazy list throw.
        items(
            count = channels.size,
            key = ChannelListItemKey(LiveChannel::streamId, channels) as (Int) -> Any,
            contentType = ChannelListContentType(ChannelListNoContentType, channels),
        ) { itemContent(this, it) }
    }
}

/** A title with a search button; while active, a text field whose close button clears it. */
@Composable
private fun DashboardSearch(
    title: String,
    isActive: MutableState<Boolean>,
    query: MutableState<String>,
    onClear: () -> Unit,
    placeholder: @Composable () -> Unit,
    clearIcon: @Composable () -> Unit,
    searchIcon: @Composable () -> Unit,
) {
    // While active, the field writes each keystroke into query, and the caller's filter recomposes
    // the list on every change.
    if (isActive.value) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            placeholder = placeholder,
            trailingIcon = { IconButton(onClick = onClear, content = clearIcon) },
            singleLine = true,
        )
    } else {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, modifier = Modifier.weight(1f), color = PrimaryColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The search button only turns the field on; turning it off is left to the onClear
            // action that the caller passes in.
            IconButton(onClick = { isActive.value = true }, content = searchIcon)
        }
    }
}

/** Media3 PlayerView showing the shared player. */
@Composable
private fun DashboardVideoSurface(player: Player, modifier: Modifier = Modifier) {
    // The factory runs once per view, so the player is attached there; onRelease detaches it when
    // this surface leaves composition, before the other surface takes it.
    AndroidView(
        factory = { context ->
            PlayerView(context).apply {
                // The built-in controls are off; the fullscreen pane draws its own seek slider.
                useController = false
                this.player = player
            }
        },
        modifier = modifier,
        onRelease = { it.player = null },
    )
}

/** Buffering indicator and the playback error with its retry and close buttons. */
@Composable
private fun DashboardPlaybackState(playerViewModel: PlayerViewModel, onRetry: () -> Unit, modifier: Modifier) {
    // Buffering and error are checked separately, so both can show at the same time at the same
    // place.
    if (playerViewModel.isBuffering) {
        CircularProgressIndicator(modifier = modifier, color = PrimaryColor)
    }
    playerViewModel.playbackError?.let { error ->
        Column(modifier = modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(error, color = Color.White, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onRetry,
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor, contentColor = Color.Black),
                ) { Text("Retry") }
                // Close only clears the error, while Retry calls the caller's action to start the
                // stream again.
                TextButton(onClick = playerViewModel::clearPlaybackError) { Text("Close", color = Color.White) }
            }
        }
    }
}

@Composable
private fun DashboardPreviewPlayer(
    playerViewModel: PlayerViewModel,
    onRetry: () -> Unit,
    onFullscreen: () -> Unit,
    modifier: Modifier,
) {
    // The height comes from the width at 16:9; for example, 360 dp wide gives 202.5 dp tall.
    Box(modifier = modifier.aspectRatio(16f / 9f).background(Color.Black)) {
        // The video and the fullscreen button appear only while the player is active, but the
        // state overlay is always composed.
        if (playerViewModel.isPlayerActive) {
            DashboardVideoSurface(playerViewModel.player, Modifier.fillMaxSize())
            IconButton(onClick = onFullscreen, modifier = Modifier.align(Alignment.BottomEnd)) {
                Icon(Icons.Default.Fullscreen, contentDescription = "Fullscreen", tint = Color.White)
            }
        }
        DashboardPlaybackState(playerViewModel, onRetry, Modifier.align(Alignment.Center))
    }
}

@Composable
private fun DashboardFullscreenPlayer(
    viewModel: DashboardViewModel,
    playerViewModel: PlayerViewModel,
    onExit: () -> Unit,
    onRetry: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        if (playerViewModel.isPlayerActive) {
            DashboardVideoSurface(playerViewModel.player, Modifier.fillMaxSize())
        }
        // This back button calls the same exit action as the system back button.
        IconButton(onClick = onExit, modifier = Modifier.align(Alignment.TopStart).padding(16.dp), content = icons.fullscreenBackIcon)
        // Movies and episodes can be sought; live streams cannot.
        if ((viewModel.currentSection == "MOVIES" || viewModel.currentSection == "SERIES") && playerViewModel.duration > 0) {
            val seek = SeekPlaybackAction(playerViewModel)
            // Position is capped at duration so the thumb stays inside valueRange; a position of
            // 3605000 against a duration of 3600000 shows the thumb at the end.
            Slider(
                value = playerViewModel.currentPosition.toFloat().coerceAtMost(playerViewModel.duration.toFloat()),
                onValueChange = { seek(it.toLong()) },
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                valueRange = 0f..playerViewModel.duration.toFloat(),
            )
        }
        // Drawn last, so the spinner or the error panel appears above the video and the back
        // button.
        DashboardPlaybackState(playerViewModel, onRetry, Modifier.align(Alignment.Center))
    }
}
