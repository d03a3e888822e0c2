/*
 * Builds MeasurementManagerImpl instances for dagger from seven providers, one for each
 * constructor argument. The create method wraps the providers in a factory. Each get call then
 * pulls one value from every provider and passes them to newInstance, which calls the constructor.
 * The factory holds no state beyond the providers, so how long each dependency lives depends only
 * on how the provider was bound.
 */
package app.speedtest;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v1.IMeasurementManager;

import upload.CellFileUploader;
import cellfile.CellFileFactory;
import app.injection.ContextManager;

/**
 * The type argument must match the class that newInstance constructs, because the dependency graph
 * uses this factory to satisfy requests for MeasurementManagerImpl.
 */
public final class MeasurementManagerFactory implements Factory<MeasurementManagerImpl> {
  /**
   * Supplies the older v1 measurement manager, which the built instance wraps.
   */
  private final Provider<IMeasurementManager> managerProvider;

  private final Provider<MeasurementManagerImpl.MeasurementLiveData> measurementDataProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<CellFileFactory> cellFileFactoryProvider;

  private final Provider<ContextManager> contextManagerProvider;

  private final Provider<CellFileUploader> uploaderProvider;

  private final Provider<CellFileRepository> repositoryProvider;

  /**
   * The parameters are kept in the same order as the MeasurementManagerImpl constructor, and
   * newInstance relies on that order.
   */
  public MeasurementManagerFactory(Provider<IMeasurementManager> managerProvider,
      Provider<MeasurementManagerImpl.MeasurementLiveData> measurementDataProvider,
      Provider<SignalStore> signalStoreProvider,
      Provider<CellFileFactory> cellFileFactoryProvider,
      Provider<ContextManager> contextManagerProvider,
      Provider<CellFileUploader> uploaderProvider,
      Provider<CellFileRepository> repositoryProvider) {
    this.managerProvider = managerProvider;
    this.measurementDataProvider = measurementDataProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.cellFileFactoryProvider = cellFileFactoryProvider;
    this.contextManagerProvider = contextManagerProvider;
    this.uploaderProvider = uploaderProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MeasurementManagerImpl get() {
    // Providers are read on every call and never cached here, so any reuse of the result comes
    // from how the class is scoped.
    return newInstance(managerProvider.get(), measurementDataProvider.get(), signalStoreProvider.get(), cellFileFactoryProvider.get(), contextManagerProvider.get(), uploaderProvider.get(), repositoryProvider.get());
  }

  /**
   * Static entry point used to register this factory. It only stores the providers and resolves
   * none of them.
   */
  public static MeasurementManagerFactory create(Provider<IMeasurementManager> managerProvider,
      Provider<MeasurementManagerImpl.MeasurementLiveData> measurementDataProvider,
      Provider<SignalStore> signalStoreProvider, Provider<CellFileFactory> cellFileFactoryProvider,
      Provider<ContextManager> contextManagerProvider, Provider<CellFileUploader> uploaderProvider,
      Provider<CellFileRepository> repositoryProvider) {
    return new MeasurementManagerFactory(managerProvider, measurementDataProvider, signalStoreProvider, cellFileFactoryProvider, contextManagerProvider, uploaderProvider, repositoryProvider);
  }

  /**
   * Builds directly from resolved values, so callers that already hold the dependencies can bypass
   * the providers.
   */
  public static MeasurementManagerImpl newInstance(IMeasurementManager measurementManager,
      MeasurementManagerImpl.MeasurementLiveData measurementSource, SignalStore signalStore,
      CellFileFactory cellFileFactory, ContextManager contextProvider,
      CellFileUploader cellFileUploader, CellFileRepository cellFileRepository) {
    return new MeasurementManagerImpl(measurementManager, measurementSource, signalStore, cellFileFactory, contextProvider, cellFileUploader, cellFileRepository);
  }
}
