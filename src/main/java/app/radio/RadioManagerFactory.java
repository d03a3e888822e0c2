/*
 * Dagger factory for RadioManager: get() takes one value from each of the band-service and
 * signal-store providers and hands them to newInstance, which calls the constructor, while
 * create() only stores the providers.
 */
package app.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class RadioManagerFactory implements Factory<RadioManager> {
  private final Provider<BandService> bandServiceProvider;
  private final Provider<SignalStore> signalStoreProvider;

  public RadioManagerFactory(Provider<BandService> bandServiceProvider, Provider<SignalStore> signalStoreProvider) {
    this.bandServiceProvider = bandServiceProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public RadioManager get() {
    // Both providers are read on every call, so each get() builds a new manager.
    return newInstance(this.bandServiceProvider.get(), this.signalStoreProvider.get());
  }

  public static RadioManagerFactory create(Provider<BandService> bandServiceProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new RadioManagerFactory(bandServiceProvider, signalStoreProvider);
  }

  public static RadioManager newInstance(BandService bandService, SignalStore signalStore) {
    return new RadioManager(bandService, signalStore);
  }
}
