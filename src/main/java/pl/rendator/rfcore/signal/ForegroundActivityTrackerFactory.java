/*
 * Factory that holds one provider per constructor dependency of the tracker. On each get(), it
 * resolves every provider and passes the values to newInstance. get() does no caching itself: each
 * call builds a new tracker. That tracker registers another set of lifecycle callbacks and
 * registers both signals again.
 */
package pl.rendator.rfcore.signal;

import android.app.Application;

import app.livedata.LiveDataTransforms;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForegroundActivityTrackerFactory implements Factory<ForegroundActivityTracker> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<LiveDataTransforms> liveDataTransformsProvider;

  public ForegroundActivityTrackerFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider, Provider<LiveDataTransforms> liveDataTransformsProvider) {
    this.applicationProvider = applicationProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.liveDataTransformsProvider = liveDataTransformsProvider;
  }

  @Override
  public ForegroundActivityTracker get() {
    // Providers are resolved at call time, not when the factory is created.
    return newInstance(applicationProvider.get(), signalStoreProvider.get(), liveDataTransformsProvider.get());
  }

  public static ForegroundActivityTrackerFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider, Provider<LiveDataTransforms> liveDataTransformsProvider) {
    return new ForegroundActivityTrackerFactory(applicationProvider, signalStoreProvider, liveDataTransformsProvider);
  }

  /**
   * Builds a tracker from arguments that are already resolved; get() delegates here.
   */
  public static ForegroundActivityTracker newInstance(Application application,
      SignalStore signalStore, LiveDataTransforms liveDataTransforms) {
    return new ForegroundActivityTracker(application, signalStore, liveDataTransforms);
  }
}
