package com.evdavel.xp.presentation.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the @StringKey on binds(). Both name the ViewModel by its fully
      // qualified class name, so renaming the class means updating both.
      return "com.evdavel.xp.presentation.player.PlayerViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.evdavel.xp.presentation.player.PlayerViewModel")
    public abstract ViewModel binds(PlayerViewModel viewModel);
  }
}
