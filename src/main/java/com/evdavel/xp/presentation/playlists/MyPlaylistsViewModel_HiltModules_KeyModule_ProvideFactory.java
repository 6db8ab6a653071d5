package com.evdavel.xp.presentation.playlists;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MyPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MyPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if KeyModule.provide() ever returns null, because a @Provides method may not
    // contribute null to the set.
    return Preconditions.checkNotNullFromProvides(MyPlaylistsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MyPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
