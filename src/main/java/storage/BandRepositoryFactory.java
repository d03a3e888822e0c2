/*
 * Each instance keeps three providers and resolves them only inside get(), in constructor order,
 * so building the factory resolves nothing. create() is a static path to the constructor, and
 * newInstance lets callers that already hold the three objects skip the providers. Nothing is
 * cached: two get() calls yield two repositories, which share dependencies only if their providers
 * are scoped to do so.
 */
package storage;

import app.injection.ContextManager;
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a BandRepository from a ContextManager, a
 * LiteScannerMeasurementRepository and a ContextHelper. Each get() reads every provider once and
 * creates a new repository.
 */
public final class BandRepositoryFactory implements Factory<BandRepository> {
    /**
     * Supplies the ContextManager, which becomes the first BandRepository constructor argument.
     */
    private final Provider<ContextManager> deviceInfoProvider;
    /**
     * Supplies the LiteScannerMeasurementRepository, passed second.
     */
    private final Provider<LiteScannerMeasurementRepository> databaseProvider;
    private final Provider<ContextHelper> contextHelperProvider;

    public BandRepositoryFactory(Provider<ContextManager> deviceInfoProvider, Provider<LiteScannerMeasurementRepository> databaseProvider, Provider<ContextHelper> contextHelperProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
        this.databaseProvider = databaseProvider;
        this.contextHelperProvider = contextHelperProvider;
    }

    @Override
    public BandRepository get() {
        // A provider that throws ends the call before any later provider is asked or the
        // repository is built.
        return newInstance(this.deviceInfoProvider.get(), this.databaseProvider.get(), this.contextHelperProvider.get());
    }

    public static BandRepositoryFactory create(Provider<ContextManager> deviceInfoProvider, Provider<LiteScannerMeasurementRepository> databaseProvider, Provider<ContextHelper> contextHelperProvider) {
        return new BandRepositoryFactory(deviceInfoProvider, databaseProvider, contextHelperProvider);
    }

    /**
     * Direct construction without providers. Arguments go to the BandRepository constructor in the
     * same order.
     */
    public static BandRepository newInstance(ContextManager contextManager, LiteScannerMeasurementRepository measurementRepository, ContextHelper contextHelper) {
        return new BandRepository(contextManager, measurementRepository, contextHelper);
    }
}
