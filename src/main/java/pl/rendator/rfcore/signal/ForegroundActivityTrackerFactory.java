package pl.rendator.rfcore.signal;

import android.app.Application;

import app.livedata.LiveDataTransforms;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Caches nothing. Every get() constructs a new tracker, and each new tracker registers another set
 * of lifecycle callbacks and another source on the store's signals.
 */
public final class ForegroundActivityTrackerFactory implements Factory<ForegroundActivityTracker> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<LiveDataTransforms> foregroundProvider;

  public ForegroundActivityTrackerFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider, Provider<LiveDataTransforms> foregroundProvider) {
    this.applicationProvider = applicationProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.foregroundProvider = foregroundProvider;
  }

  @Override
  public ForegroundActivityTracker get() {
    return newInstance(applicationProvider.get(), signalStoreProvider.get(), foregroundProvider.get());
  }

  public static ForegroundActivityTrackerFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider, Provider<LiveDataTransforms> foregroundProvider) {
    return new ForegroundActivityTrackerFactory(applicationProvider, signalStoreProvider, foregroundProvider);
  }

  /**
   * Builds the tracker directly from the given instances, bypassing the providers.
   */
  public static ForegroundActivityTracker newInstance(Application application,
      SignalStore signalStore, LiveDataTransforms liveDataTransforms) {
    return new ForegroundActivityTracker(application, signalStore, liveDataTransforms);
  }
}
