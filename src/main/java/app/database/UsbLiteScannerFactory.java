/*
 * Dagger Factory for UsbLiteScanner. It holds providers for a Context, a SignalStore, a
 * measurement repository and a BandRepository. get() resolves them in that order and passes them
 * to newInstance, which calls the UsbLiteScanner constructor. create() wraps the constructor, and
 * newInstance serves callers that already hold the four objects.
 */
package app.database;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;
import pl.rendator.rfcore.signal.SignalStore;

import storage.BandRepository;

/**
 * Yields a UsbLiteScanner. Every get() constructs a new scanner.
 */
public final class UsbLiteScannerFactory implements Factory<UsbLiteScanner> {
  /**
   * Stored as final providers, not as instances, so nothing is resolved when the factory is built.
   */
  private final Provider<Context> contextProvider;
  private final Provider<SignalStore> signalStoreProvider;
  private final Provider<LiteScannerMeasurementRepository> measurementRepositoryProvider;
  private final Provider<BandRepository> bandRepositoryProvider;

  /**
   * The constructor only copies references; a null provider fails later, at the get() call that
   * dereferences it.
   */
  public UsbLiteScannerFactory(Provider<Context> contextProvider, Provider<SignalStore> signalStoreProvider,
      Provider<LiteScannerMeasurementRepository> measurementRepositoryProvider, Provider<BandRepository> bandRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.measurementRepositoryProvider = measurementRepositoryProvider;
    this.bandRepositoryProvider = bandRepositoryProvider;
  }

  @Override
  public UsbLiteScanner get() {
    // All four dependencies are resolved on each call. Whether they are shared between scanners
    // depends only on how each provider is scoped.
    return newInstance(this.contextProvider.get(), this.signalStoreProvider.get(),
        this.measurementRepositoryProvider.get(), this.bandRepositoryProvider.get());
  }

  /**
   * Same as the constructor; the parameter order must match it and get().
   */
  public static UsbLiteScannerFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider, Provider<LiteScannerMeasurementRepository> measurementRepositoryProvider,
      Provider<BandRepository> bandRepositoryProvider) {
    return new UsbLiteScannerFactory(contextProvider, signalStoreProvider, measurementRepositoryProvider, bandRepositoryProvider);
  }

  /**
   * Builds a scanner straight from already resolved dependencies, in the UsbLiteScanner
   * constructor order.
   */
  public static UsbLiteScanner newInstance(Context context, SignalStore signalStore,
      LiteScannerMeasurementRepository liteScannerMeasurementRepository,
      BandRepository bandRepository) {
    // The arguments are passed on unchanged, with no null check here.
    return new UsbLiteScanner(context, signalStore, liteScannerMeasurementRepository,
        bandRepository);
  }
}
