/*
 * A factory that builds a RadioCommandHandler from four providers, calling get() on each of them
 * afresh for every handler it builds. create wraps the providers, and newInstance builds from
 * dependencies that are already resolved. The factory keeps no instance itself, so each get()
 * returns a new handler.
 */
package app.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.DelayedExecutor;

public final class RadioCommandHandlerFactory implements Factory<RadioCommandHandler> {
  private final Provider<RadioBandRepository> radioServiceProvider;

  private final Provider<DelayedExecutor> schedulerProvider;

  private final Provider<PreferencesStore> bandStoreProvider;

  private final Provider<BandVerifier> bandVerifierProvider;

  public RadioCommandHandlerFactory(Provider<RadioBandRepository> radioServiceProvider,
      Provider<DelayedExecutor> schedulerProvider, Provider<PreferencesStore> bandStoreProvider,
      Provider<BandVerifier> bandVerifierProvider) {
    this.radioServiceProvider = radioServiceProvider;
    this.schedulerProvider = schedulerProvider;
    this.bandStoreProvider = bandStoreProvider;
    this.bandVerifierProvider = bandVerifierProvider;
  }

  @Override
  public RadioCommandHandler get() {
    // Arguments are passed in constructor order: repository, scheduler, store, verifier. The
    // scheduler provider has no BACKGROUND qualifier here, so the binding behind it decides which
    // executor runs the handler's watchdog.
    return newInstance(radioServiceProvider.get(), schedulerProvider.get(), bandStoreProvider.get(), bandVerifierProvider.get());
  }

  public static RadioCommandHandlerFactory create(
      Provider<RadioBandRepository> radioServiceProvider,
      Provider<DelayedExecutor> schedulerProvider, Provider<PreferencesStore> bandStoreProvider,
      Provider<BandVerifier> bandVerifierProvider) {
    return new RadioCommandHandlerFactory(radioServiceProvider, schedulerProvider, bandStoreProvider, bandVerifierProvider);
  }

  public static RadioCommandHandler newInstance(RadioBandRepository radioService,
      DelayedExecutor scheduler, PreferencesStore bandStore, BandVerifier bandVerifier) {
    return new RadioCommandHandler(radioService, scheduler, bandStore, bandVerifier);
  }
}
