/*
 * Instances hold three providers and resolve them only inside get(), in constructor order.
 * create() is a static path to the constructor, and newInstance serves callers that already hold
 * the objects. Nothing is cached: each get() yields a new exporter, and dependencies are shared
 * only if their providers are scoped.
 */
package storage;

import app.injection.ContextManager;
import pl.rendator.rfcore.database.room.WifiScannerMeasurementRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory whose product is a CellFileExporter. Each get() reads all three providers and
 * builds a fresh instance.
 */
public final class CellFileExporterFactory implements Factory<CellFileExporter> {
    /**
     * Supplies the ContextManager, which becomes the first CellFileExporter constructor argument.
     */
    private final Provider<ContextManager> deviceInfoProvider;
    /**
     * Supplies the WifiScannerMeasurementRepository, passed second.
     */
    private final Provider<WifiScannerMeasurementRepository> databaseProvider;
    private final Provider<ContextStore> contextStoreProvider;

    public CellFileExporterFactory(Provider<ContextManager> deviceInfoProvider, Provider<WifiScannerMeasurementRepository> databaseProvider, Provider<ContextStore> contextStoreProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
        this.databaseProvider = databaseProvider;
        this.contextStoreProvider = contextStoreProvider;
    }

    @Override
    public CellFileExporter get() {
        // If a provider throws, later providers are not asked and no exporter is built.
        return newInstance(deviceInfoProvider.get(), databaseProvider.get(), contextStoreProvider.get());
    }

    public static CellFileExporterFactory create(Provider<ContextManager> deviceInfoProvider, Provider<WifiScannerMeasurementRepository> databaseProvider, Provider<ContextStore> contextStoreProvider) {
        return new CellFileExporterFactory(deviceInfoProvider, databaseProvider, contextStoreProvider);
    }

    /**
     * Direct construction from instances. Argument order follows the CellFileExporter constructor.
     */
    public static CellFileExporter newInstance(ContextManager contextManager, WifiScannerMeasurementRepository repository, ContextStore contextStore) {
        return new CellFileExporter(contextManager, repository, contextStore);
    }
}
