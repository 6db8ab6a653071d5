/*
 * Builds MyPlaylistsViewModel objects from an IptvRepository provider and an
 * AuthenticateUserUseCase provider, resolving both each time get() runs and passing them to
 * newInstance.
 */
package com.evdavel.xp.presentation.playlists;

import com.evdavel.xp.domain.repository.IptvRepository;
import com.evdavel.xp.domain.use_cases.AuthenticateUserUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyPlaylistsViewModel_Factory implements Factory<MyPlaylistsViewModel> {
  private final Provider<IptvRepository> repositoryProvider;

  /**
   * Unlike LoginViewModel_Factory, the repository comes first here; the constructor, create() and
   * newInstance all take the repository before the use case, matching the view model's parameter
   * order.
   */
  private final Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider;

  public MyPlaylistsViewModel_Factory(Provider<IptvRepository> repositoryProvider,
      Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authenticateUserUseCaseProvider = authenticateUserUseCaseProvider;
  }

  @Override
  public MyPlaylistsViewModel get() {
    return newInstance(repositoryProvider.get(), authenticateUserUseCaseProvider.get());
  }

  public static MyPlaylistsViewModel_Factory create(Provider<IptvRepository> repositoryProvider,
      Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider) {
    return new MyPlaylistsViewModel_Factory(repositoryProvider, authenticateUserUseCaseProvider);
  }

  /**
   * Callers holding both objects can use this directly and skip the providers.
   */
  public static MyPlaylistsViewModel newInstance(IptvRepository repository,
      AuthenticateUserUseCase authenticateUserUseCase) {
    return new MyPlaylistsViewModel(repository, authenticateUserUseCase);
  }
}
