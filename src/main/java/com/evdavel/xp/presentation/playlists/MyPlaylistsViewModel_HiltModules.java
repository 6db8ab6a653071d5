package com.evdavel.xp.presentation.playlists;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MyPlaylistsViewModel_HiltModules {
  private MyPlaylistsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the @StringKey on binds() exactly. Both give the ViewModel's fully qualified
      // class name, so a rename or package move needs both updated.
      return "com.evdavel.xp.presentation.playlists.MyPlaylistsViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.evdavel.xp.presentation.playlists.MyPlaylistsViewModel")
    public abstract ViewModel binds(MyPlaylistsViewModel viewModel);
  }
}
