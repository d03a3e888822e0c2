/*
 * Builds BandService instances for Dagger. get() takes a band repository and a command handler
 * from its two providers and passes them to the constructor. create() only wraps the providers,
 * and newInstance() builds from ready instances. This factory keeps no cache, so each get() call
 * makes a new BandService.
 */
package app.radio;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BandServiceFactory implements Factory<BandService> {
    private final Provider<RadioBandRepository> radioBandRepositoryProvider;
    private final Provider<RadioCommandHandler> bandControllerProvider;

    public BandServiceFactory(Provider<RadioBandRepository> radioBandRepositoryProvider, Provider<RadioCommandHandler> bandControllerProvider) {
        this.radioBandRepositoryProvider = radioBandRepositoryProvider;
        this.bandControllerProvider = bandControllerProvider;
    }

    @Override
    public BandService get() {
        // Both providers are read at call time, in the order of the constructor's parameters.
        return newInstance(this.radioBandRepositoryProvider.get(), this.bandControllerProvider.get());
    }

    public static BandServiceFactory create(Provider<RadioBandRepository> radioBandRepositoryProvider, Provider<RadioCommandHandler> bandControllerProvider) {
        return new BandServiceFactory(radioBandRepositoryProvider, bandControllerProvider);
    }

    public static BandService newInstance(RadioBandRepository radioBandRepository, RadioCommandHandler bandController) {
        return new BandService(radioBandRepository, bandController);
    }
}
