package app.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

import app.radio2.BandService;

public final class RadioManagerFactory implements Factory<RadioManager> {
  private final Provider<BandService> bandServiceProvider;
  private final Provider<SignalStore> signalStoreProvider;

  public RadioManagerFactory(Provider<BandService> provider, Provider<SignalStore> provider2) {
    this.bandServiceProvider = provider;
    this.signalStoreProvider = provider2;
  }

  @Override
  public RadioManager get() {
    return newInstance(this.bandServiceProvider.get(), this.signalStoreProvider.get());
  }

  public static RadioManagerFactory create(Provider<BandService> provider,
      Provider<SignalStore> provider2) {
    return new RadioManagerFactory(provider, provider2);
  }

  /**
   * Builds the manager straight from an already resolved BandService and SignalStore.
   */
  public static RadioManager newInstance(BandService bandService, SignalStore signalStore) {
    return new RadioManager(bandService, signalStore);
  }
}
