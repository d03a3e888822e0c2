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
  private final Provider<Context> contextProvider;
  private final Provider<SignalStore> signalStoreProvider;
  private final Provider<LiteScannerMeasurementRepository> measurementRepositoryProvider;
  private final Provider<BandRepository> bandRepositoryProvider;

  public UsbLiteScannerFactory(Provider<Context> provider, Provider<SignalStore> provider2,
      Provider<LiteScannerMeasurementRepository> provider3, Provider<BandRepository> provider4) {
    this.contextProvider = provider;
    this.signalStoreProvider = provider2;
    this.measurementRepositoryProvider = provider3;
    this.bandRepositoryProvider = provider4;
  }

  @Override
  public UsbLiteScanner get() {
    // All four dependencies are resolved on each call. Whether they are shared between scanners
    // depends only on how each provider is scoped.
    return newInstance(this.contextProvider.get(), this.signalStoreProvider.get(),
        this.measurementRepositoryProvider.get(), this.bandRepositoryProvider.get());
  }

  public static UsbLiteScannerFactory create(Provider<Context> provider,
      Provider<SignalStore> provider2, Provider<LiteScannerMeasurementRepository> provider3,
      Provider<BandRepository> provider4) {
    return new UsbLiteScannerFactory(provider, provider2, provider3, provider4);
  }

  /**
   * Builds a scanner straight from already resolved dependencies, in the UsbLiteScanner
   * constructor order.
   */
  public static UsbLiteScanner newInstance(Context context, SignalStore signalStore,
      LiteScannerMeasurementRepository liteScannerMeasurementRepository,
      BandRepository bandRepository) {
    return new UsbLiteScanner(context, signalStore, liteScannerMeasurementRepository,
        bandRepository);
  }
}
