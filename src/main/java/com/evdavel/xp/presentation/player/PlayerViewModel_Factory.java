/*
 * Builds PlayerViewModel objects from three providers: a media3 Player, an IptvRepository and a
 * GetStreamUrlUseCase. get() resolves them in that order on each call and passes the results to
 * newInstance, which calls the constructor; create() just wraps the providers without resolving
 * them.
 */
package com.evdavel.xp.presentation.player;

import androidx.media3.common.Player;

import com.evdavel.xp.domain.repository.IptvRepository;
import com.evdavel.xp.domain.use_cases.GetStreamUrlUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * The Player comes from a provider like the other dependencies, so whether each view model gets
   * its own player depends on how that binding is scoped.
   */
  private final Provider<Player> playerProvider;

  private final Provider<IptvRepository> repositoryProvider;

  private final Provider<GetStreamUrlUseCase> getStreamUrlUseCaseProvider;

  public PlayerViewModel_Factory(Provider<Player> playerProvider,
      Provider<IptvRepository> repositoryProvider,
      Provider<GetStreamUrlUseCase> getStreamUrlUseCaseProvider) {
    this.playerProvider = playerProvider;
    this.repositoryProvider = repositoryProvider;
    this.getStreamUrlUseCaseProvider = getStreamUrlUseCaseProvider;
  }

  @Override
  public PlayerViewModel get() {
    return newInstance(playerProvider.get(), repositoryProvider.get(), getStreamUrlUseCaseProvider.get());
  }

  public static PlayerViewModel_Factory create(Provider<Player> playerProvider,
      Provider<IptvRepository> repositoryProvider,
      Provider<GetStreamUrlUseCase> getStreamUrlUseCaseProvider) {
    return new PlayerViewModel_Factory(playerProvider, repositoryProvider, getStreamUrlUseCaseProvider);
  }

  public static PlayerViewModel newInstance(Player player, IptvRepository repository,
      GetStreamUrlUseCase getStreamUrlUseCase) {
    return new PlayerViewModel(player, repository, getStreamUrlUseCase);
  }
}
