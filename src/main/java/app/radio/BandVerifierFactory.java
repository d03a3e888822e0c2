/*
 * Builds BandVerifier instances for Dagger from four providers: a signal store, a preferences
 * store, a delayed executor and a main-thread dispatcher. get() reads each provider once per call
 * and passes the results to newInstance, so every get() yields a new BandVerifier. create() only
 * wraps the providers and builds nothing yet.
 */
package app.radio;

import app.livedata.MainThreadDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.rfcore.signal.SignalStore;

public final class BandVerifierFactory implements Factory<BandVerifier> {
    private final Provider<SignalStore> signalStoreProvider;
    private final Provider<PreferencesStore> preferencesProvider;
    private final Provider<DelayedExecutor> schedulerProvider;
    private final Provider<MainThreadDispatcher> observerRegistryProvider;

    public BandVerifierFactory(Provider<SignalStore> signalStoreProvider, Provider<PreferencesStore> preferencesProvider, Provider<DelayedExecutor> schedulerProvider, Provider<MainThreadDispatcher> observerRegistryProvider) {
        this.signalStoreProvider = signalStoreProvider;
        this.preferencesProvider = preferencesProvider;
        this.schedulerProvider = schedulerProvider;
        this.observerRegistryProvider = observerRegistryProvider;
    }

    @Override
    public BandVerifier get() {
        // Arguments follow the constructor's parameter order: signal store, preferences,
        // scheduler, then dispatcher.
        return newInstance(this.signalStoreProvider.get(), this.preferencesProvider.get(), this.schedulerProvider.get(), this.observerRegistryProvider.get());
    }

    public static BandVerifierFactory create(Provider<SignalStore> signalStoreProvider, Provider<PreferencesStore> preferencesProvider, Provider<DelayedExecutor> schedulerProvider, Provider<MainThreadDispatcher> observerRegistryProvider) {
        return new BandVerifierFactory(signalStoreProvider, preferencesProvider, schedulerProvider, observerRegistryProvider);
    }

    /**
     * Constructs a verifier directly from instances already in hand, bypassing the providers.
     */
    public static BandVerifier newInstance(SignalStore signalStore, PreferencesStore preferences, DelayedExecutor scheduler, MainThreadDispatcher observerRegistry) {
        return new BandVerifier(signalStore, preferences, scheduler, observerRegistry);
    }
}
