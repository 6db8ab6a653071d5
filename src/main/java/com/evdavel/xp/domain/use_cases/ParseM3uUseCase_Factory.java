/*
 * Builds ParseM3uUseCase objects: get() pulls an IptvRepository from the stored provider and
 * passes it to newInstance, which calls the constructor directly.
 */
package com.evdavel.xp.domain.use_cases;

import com.evdavel.xp.domain.repository.IptvRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParseM3uUseCase_Factory implements Factory<ParseM3uUseCase> {
  private final Provider<IptvRepository> repositoryProvider;

  public ParseM3uUseCase_Factory(Provider<IptvRepository> repositoryProvider) {
    // The provider is kept unresolved and unchecked; a null one fails only when get() calls it.
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ParseM3uUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static ParseM3uUseCase_Factory create(Provider<IptvRepository> repositoryProvider) {
    return new ParseM3uUseCase_Factory(repositoryProvider);
  }

  public static ParseM3uUseCase newInstance(IptvRepository repository) {
    return new ParseM3uUseCase(repository);
  }
}
