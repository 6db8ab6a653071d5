/*
 * Builds LoginViewModel objects by pairing an AuthenticateUserUseCase with an IptvRepository. The
 * two providers are stored by the constructor or create() and resolved afresh in get(), so each
 * call yields a new view model holding whatever instances the providers return then.
 */
package com.evdavel.xp.presentation.login;

import com.evdavel.xp.domain.repository.IptvRepository;
import com.evdavel.xp.domain.use_cases.AuthenticateUserUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider;

  private final Provider<IptvRepository> repositoryProvider;

  public LoginViewModel_Factory(Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider,
      Provider<IptvRepository> repositoryProvider) {
    this.authenticateUserUseCaseProvider = authenticateUserUseCaseProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(authenticateUserUseCaseProvider.get(), repositoryProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<AuthenticateUserUseCase> authenticateUserUseCaseProvider,
      Provider<IptvRepository> repositoryProvider) {
    return new LoginViewModel_Factory(authenticateUserUseCaseProvider, repositoryProvider);
  }

  public static LoginViewModel newInstance(AuthenticateUserUseCase authenticateUserUseCase,
      IptvRepository repository) {
    // Both arguments go straight to the constructor with no checks, so a null passed here reaches
    // the view model unchanged.
    return new LoginViewModel(authenticateUserUseCase, repository);
  }
}
