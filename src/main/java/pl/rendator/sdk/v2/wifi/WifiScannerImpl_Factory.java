/*
 * Builds WifiScannerImpl instances for dagger from four providers, for the context, the signal
 * store, the measurement repository and the cell-file exporter. The create method stores the
 * providers. Each get call resolves all four and passes them to newInstance, which calls the
 * constructor.
 */
package pl.rendator.sdk.v2.wifi;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.database.room.WifiScannerMeasurementRepository;
import pl.rendator.rfcore.signal.SignalStore;

import storage.CellFileExporter;

public final class WifiScannerImpl_Factory implements Factory<WifiScannerImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<WifiScannerMeasurementRepository> repositoryProvider;

  private final Provider<CellFileExporter> exporterProvider;

  /**
   * The providers are stored unresolved, so nothing is created until get is called.
   */
  public WifiScannerImpl_Factory(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider,
      Provider<WifiScannerMeasurementRepository> repositoryProvider,
      Provider<CellFileExporter> exporterProvider) {
    this.contextProvider = contextProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.exporterProvider = exporterProvider;
  }

  @Override
  public WifiScannerImpl get() {
    // Every call resolves the providers again, so any reuse of the result depends on how it is
    // bound, not on this factory.
    return newInstance(contextProvider.get(), signalStoreProvider.get(), repositoryProvider.get(), exporterProvider.get());
  }

  public static WifiScannerImpl_Factory create(Provider<Context> contextProvider,
      Provider<SignalStore> signalStoreProvider,
      Provider<WifiScannerMeasurementRepository> repositoryProvider,
      Provider<CellFileExporter> exporterProvider) {
    return new WifiScannerImpl_Factory(contextProvider, signalStoreProvider, repositoryProvider, exporterProvider);
  }

  /**
   * Takes the four values in the same order as the WifiScannerImpl constructor, so callers that
   * already hold them can skip the providers.
   */
  public static WifiScannerImpl newInstance(Context context, SignalStore signalStore,
      WifiScannerMeasurementRepository repository, CellFileExporter exporter) {
    return new WifiScannerImpl(context, signalStore, repository, exporter);
  }
}
