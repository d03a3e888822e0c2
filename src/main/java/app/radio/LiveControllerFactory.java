/*
 * Adapts fifteen injected providers into LiveController instances for the generated dependency
 * graph. create() only wraps the providers, get() reads each provider once per call and passes the
 * results to newInstance(), and newInstance() calls the constructor. No state is shared between
 * calls apart from the stored providers, so whether two controllers share collaborators depends
 * entirely on what those providers return.
 */
package app.radio;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.injection.ContextManager;
import app.installation.ParseIdFetcher;
import app.livedata.LiveDataTransforms;
import app.livedata.MainThreadDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

import cloud.CellFileUploader;
import connectivity.ConnectivityController;
import tests.CellFileFactory;

import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalSource;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Dagger factory for LiveController. Each get() reads all fifteen providers and constructs a new
 * controller; this class applies no singleton scoping. The controller constructor registers a
 * broadcast receiver and permanent observers, so every instance built here adds its own set.
 */
public final class LiveControllerFactory implements Factory<LiveController> {
    private final Provider<ContextManager> deviceInfoProvider;
    /**
     * The controller does not keep this manager; its constructor uses it only to register the
     * refresh/scheduler broadcast receiver.
     */
    private final Provider<LocalBroadcastManager> broadcastManagerProvider;
    private final Provider<ParseIdFetcher> idProvider;
    private final Provider<ConnectivityController> connectivityControllerProvider;
    private final Provider<TestScheduler> testSchedulerProvider;
    private final Provider<SignalSource> signalSourceProvider;
    private final Provider<CellFileFactory> commandFactoryProvider;
    private final Provider<CellFileUploader> parseClientProvider;
    private final Provider<GsmServiceManager> serviceHelperProvider;
    /**
     * Used only during construction, for the permission and signal-group observers that stay
     * registered for the controller's lifetime.
     */
    private final Provider<MainThreadDispatcher> observerRegistryProvider;
    /**
     * The controller posts and cancels its tick runnable on the executor this yields.
     */
    private final Provider<DelayedExecutor> schedulerProvider;
    /**
     * Used only during construction to wrap the minimal-permission value with
     * distinctUntilChanged; the controller does not store it.
     */
    private final Provider<LiveDataTransforms> signalMapperProvider;
    private final Provider<SignalStore> signalStoreProvider;
    /**
     * The built controller forwards band/RAT commands and band resets to this handler and notifies
     * it after each successful alive reply.
     */
    private final Provider<RadioCommandHandler> bandControllerProvider;
    /**
     * Receives onIamAliveSuccess after every non-faulted alive reply.
     */
    private final Provider<BandRestorer> bandRestorerProvider;

    /**
     * Providers are only stored here. They are first read in get().
     */
    public LiveControllerFactory(Provider<ContextManager> deviceInfoProvider, Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<ParseIdFetcher> idProvider, Provider<ConnectivityController> connectivityControllerProvider, Provider<TestScheduler> testSchedulerProvider, Provider<SignalSource> signalSourceProvider, Provider<CellFileFactory> commandFactoryProvider, Provider<CellFileUploader> parseClientProvider, Provider<GsmServiceManager> serviceHelperProvider, Provider<MainThreadDispatcher> observerRegistryProvider, Provider<DelayedExecutor> schedulerProvider, Provider<LiveDataTransforms> signalMapperProvider, Provider<SignalStore> signalStoreProvider, Provider<RadioCommandHandler> bandControllerProvider, Provider<BandRestorer> bandRestorerProvider) {
        // Assignments do no checks, so a null provider is only noticed when get() dereferences it.
        this.deviceInfoProvider = deviceInfoProvider;
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.idProvider = idProvider;
        this.connectivityControllerProvider = connectivityControllerProvider;
        this.testSchedulerProvider = testSchedulerProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.commandFactoryProvider = commandFactoryProvider;
        this.parseClientProvider = parseClientProvider;
        this.serviceHelperProvider = serviceHelperProvider;
        this.observerRegistryProvider = observerRegistryProvider;
        this.schedulerProvider = schedulerProvider;
        this.signalMapperProvider = signalMapperProvider;
        this.signalStoreProvider = signalStoreProvider;
        this.bandControllerProvider = bandControllerProvider;
        this.bandRestorerProvider = bandRestorerProvider;
    }

    /**
     * The fifteen parameter types are all distinct, so passing the providers' results in the wrong
     * order would not compile.
     */
    @Override
    public LiveController get() {
        // The DelayedExecutor provider must supply the executor the constructor expects as
        // "SLEEPLESS". The qualifier is not checked here.
        return newInstance(this.deviceInfoProvider.get(), this.broadcastManagerProvider.get(), this.idProvider.get(), this.connectivityControllerProvider.get(), this.testSchedulerProvider.get(), this.signalSourceProvider.get(), this.commandFactoryProvider.get(), this.parseClientProvider.get(), this.serviceHelperProvider.get(), this.observerRegistryProvider.get(), this.schedulerProvider.get(), this.signalMapperProvider.get(), this.signalStoreProvider.get(), this.bandControllerProvider.get(), this.bandRestorerProvider.get());
    }

    /**
     * Nothing is read or constructed here, so no receiver or observer is registered until get()
     * runs.
     */
    public static LiveControllerFactory create(Provider<ContextManager> deviceInfoProvider, Provider<LocalBroadcastManager> broadcastManagerProvider, Provider<ParseIdFetcher> idProvider, Provider<ConnectivityController> connectivityControllerProvider, Provider<TestScheduler> testSchedulerProvider, Provider<SignalSource> signalSourceProvider, Provider<CellFileFactory> commandFactoryProvider, Provider<CellFileUploader> parseClientProvider, Provider<GsmServiceManager> serviceHelperProvider, Provider<MainThreadDispatcher> observerRegistryProvider, Provider<DelayedExecutor> schedulerProvider, Provider<LiveDataTransforms> signalMapperProvider, Provider<SignalStore> signalStoreProvider, Provider<RadioCommandHandler> bandControllerProvider, Provider<BandRestorer> bandRestorerProvider) {
        return new LiveControllerFactory(deviceInfoProvider, broadcastManagerProvider, idProvider, connectivityControllerProvider, testSchedulerProvider, signalSourceProvider, commandFactoryProvider, parseClientProvider, serviceHelperProvider, observerRegistryProvider, schedulerProvider, signalMapperProvider, signalStoreProvider, bandControllerProvider, bandRestorerProvider);
    }

    /**
     * Builds directly from instances. Each call registers another receiver and more observers
     * through the constructor.
     */
    public static LiveController newInstance(ContextManager deviceInfoProvider, LocalBroadcastManager broadcastManager, ParseIdFetcher idProvider, ConnectivityController connectivityController, TestScheduler testScheduler, SignalSource signalSource, CellFileFactory commandFactory, CellFileUploader parseClient, GsmServiceManager serviceHelper, MainThreadDispatcher observerRegistry, DelayedExecutor scheduler, LiveDataTransforms signalMapper, SignalStore signalStore, RadioCommandHandler bandController, BandRestorer bandRestorer) {
        // The new controller is not running: ticks are only scheduled after start(). A matching
        // broadcast or a permission change to true still calls restart(), which sends one alive
        // call, but scheduleTick posts nothing while the controller is stopped.
        return new LiveController(deviceInfoProvider, broadcastManager, idProvider, connectivityController, testScheduler, signalSource, commandFactory, parseClient, serviceHelper, observerRegistry, scheduler, signalMapper, signalStore, bandController, bandRestorer);
    }
}
