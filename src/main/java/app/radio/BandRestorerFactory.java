/*
 * Supplies BandRestorer instances for dependency injection: create wraps a preferences-store
 * provider and a scheduler provider, and each get() reads both and passes the results to
 * newInstance, which calls the BandRestorer constructor.
 */
package app.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.DelayedExecutor;

/**
 * Creates a new BandRestorer on every get(). It caches nothing itself.
 */
public final class BandRestorerFactory implements Factory<BandRestorer> {
  private final Provider<PreferencesStore> bandStoreProvider;

  private final Provider<DelayedExecutor> schedulerProvider;

  public BandRestorerFactory(Provider<PreferencesStore> bandStoreProvider,
      Provider<DelayedExecutor> schedulerProvider) {
    this.bandStoreProvider = bandStoreProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public BandRestorer get() {
    // Providers are read here, not in the constructor, so each instance gets whatever they return
    // at call time.
    return newInstance(bandStoreProvider.get(), schedulerProvider.get());
  }

  public static BandRestorerFactory create(Provider<PreferencesStore> bandStoreProvider,
      Provider<DelayedExecutor> schedulerProvider) {
    // Reads neither provider; it only stores them for later get() calls.
    return new BandRestorerFactory(bandStoreProvider, schedulerProvider);
  }

  /**
   * Argument order must match the BandRestorer constructor: store, then scheduler.
   */
  public static BandRestorer newInstance(PreferencesStore bandStore, DelayedExecutor scheduler) {
    return new BandRestorer(bandStore, scheduler);
  }
}
