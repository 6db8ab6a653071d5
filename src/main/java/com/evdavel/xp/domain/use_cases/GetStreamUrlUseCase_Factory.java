/*
 * Builds dependency-free GetStreamUrlUseCase objects; create() shares one factory, yet each get()
 * makes a new use case.
 */
package com.evdavel.xp.domain.use_cases;

import dagger.internal.Factory;

public final class GetStreamUrlUseCase_Factory implements Factory<GetStreamUrlUseCase> {
  @Override
  public GetStreamUrlUseCase get() {
    return newInstance();
  }

  public static GetStreamUrlUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GetStreamUrlUseCase newInstance() {
    return new GetStreamUrlUseCase();
  }

  /**
   * The JVM initializes this holder once, on its first access from create().
   */
  private static final class InstanceHolder {
    private static final GetStreamUrlUseCase_Factory INSTANCE = new GetStreamUrlUseCase_Factory();
  }
}
