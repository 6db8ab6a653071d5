/*
 * Builds AuthenticateUserUseCase objects for Dagger: get() asks the stored IptvRepository provider
 * for a repository and hands it to newInstance.
 */
package com.evdavel.xp.domain.use_cases;

import com.evdavel.xp.domain.repository.IptvRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateUserUseCase_Factory implements Factory<AuthenticateUserUseCase> {
  private final Provider<IptvRepository> repositoryProvider;

  public AuthenticateUserUseCase_Factory(Provider<IptvRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuthenticateUserUseCase get() {
    // The provider is queried on every call, so each get() returns a new use case.
    return newInstance(repositoryProvider.get());
  }

  public static AuthenticateUserUseCase_Factory create(Provider<IptvRepository> repositoryProvider) {
    return new AuthenticateUserUseCase_Factory(repositoryProvider);
  }

  /**
   * Skips the providers, for callers that already hold a repository.
   */
  public static AuthenticateUserUseCase newInstance(IptvRepository repository) {
    return new AuthenticateUserUseCase(repository);
  }
}
