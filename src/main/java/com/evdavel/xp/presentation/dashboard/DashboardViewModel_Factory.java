/*
 * Builds DashboardViewModel objects from two providers, one for GetCategoriesUseCase and one for
 * IptvRepository. get() resolves both on every call and passes them to newInstance, which invokes
 * the view model constructor; create() only wraps the providers.
 */
package com.evdavel.xp.presentation.dashboard;

import com.evdavel.xp.domain.repository.IptvRepository;
import com.evdavel.xp.domain.use_cases.GetCategoriesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<GetCategoriesUseCase> getCategoriesUseCaseProvider;

  private final Provider<IptvRepository> repositoryProvider;

  public DashboardViewModel_Factory(Provider<GetCategoriesUseCase> getCategoriesUseCaseProvider,
      Provider<IptvRepository> repositoryProvider) {
    this.getCategoriesUseCaseProvider = getCategoriesUseCaseProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The use case provider is asked first, then the repository provider; this argument order must
    // match the constructor's parameter order.
    return newInstance(getCategoriesUseCaseProvider.get(), repositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<GetCategoriesUseCase> getCategoriesUseCaseProvider,
      Provider<IptvRepository> repositoryProvider) {
    return new DashboardViewModel_Factory(getCategoriesUseCaseProvider, repositoryProvider);
  }

  public static DashboardViewModel newInstance(GetCategoriesUseCase getCategoriesUseCase,
      IptvRepository repository) {
    return new DashboardViewModel(getCategoriesUseCase, repository);
  }
}
