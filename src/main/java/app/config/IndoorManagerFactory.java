/*
 * Dagger Factory that supplies IndoorManager instances. The constructor keeps seven providers;
 * get() resolves each one in the parameter order and hands the results to newInstance, which calls
 * the IndoorManager constructor with the same order. create() is a static route to the
 * constructor, and newInstance serves callers that already hold the seven objects. The only state
 * is the provider references.
 */
package app.config;

import app.cloud.CellFileUploader;
import app.cellfile.CellFileFactory;
import app.connectivity.ConnectivityController;
import app.settings.SignalStore2;
import app.injection.ContextManager;
import app.livedata.MainThreadDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Produces an IndoorManager. Every get() builds a new one from seven providers.
 */
public final class IndoorManagerFactory implements Factory<IndoorManager> {
  /**
   * The providers are stored unresolved, and nothing is requested from them until get() runs, so
   * building this factory creates no dependency.
   */
  private final Provider<CellFileFactory> cellFileFactoryProvider;
  private final Provider<CellFileUploader> cellFileUploaderProvider;
  private final Provider<ConnectivityController> connectivityControllerProvider;
  private final Provider<MainThreadDispatcher> mainThreadDispatcherProvider;
  private final Provider<SignalStore2> signalStore2Provider;
  private final Provider<ContextManager> contextManagerProvider;
  private final Provider<SignalStore> signalStoreProvider;

  /**
   * The parameter order is positional and shared with create() and newInstance(). SignalStore2 and
   * SignalStore are distinct types, so swapping them fails to compile.
   */
  public IndoorManagerFactory(Provider<CellFileFactory> cellFileFactoryProvider,
      Provider<CellFileUploader> cellFileUploaderProvider, Provider<ConnectivityController> connectivityControllerProvider,
      Provider<MainThreadDispatcher> mainThreadDispatcherProvider, Provider<SignalStore2> signalStore2Provider,
      Provider<ContextManager> contextManagerProvider, Provider<SignalStore> signalStoreProvider) {
    // The fields are final, so a factory always uses the providers it was built with.
    this.cellFileFactoryProvider = cellFileFactoryProvider;
    this.cellFileUploaderProvider = cellFileUploaderProvider;
    this.connectivityControllerProvider = connectivityControllerProvider;
    this.mainThreadDispatcherProvider = mainThreadDispatcherProvider;
    this.signalStore2Provider = signalStore2Provider;
    this.contextManagerProvider = contextManagerProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  /**
   * Resolution runs in parameter order, cell file factory first and signal store last; a provider
   * that throws ends the call before any later provider is asked or an IndoorManager is built.
   */
  @Override
  public IndoorManager get() {
    // All seven providers are resolved on every call, so each IndoorManager gets whatever
    // instances their scopes hand out at that moment.
    return newInstance(this.cellFileFactoryProvider.get(), this.cellFileUploaderProvider.get(),
        this.connectivityControllerProvider.get(), this.mainThreadDispatcherProvider.get(),
        this.signalStore2Provider.get(), this.contextManagerProvider.get(),
        this.signalStoreProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same seven providers in the same order; it adds
   * no caching and no checks.
   */
  public static IndoorManagerFactory create(Provider<CellFileFactory> cellFileFactoryProvider,
      Provider<CellFileUploader> cellFileUploaderProvider, Provider<ConnectivityController> connectivityControllerProvider,
      Provider<MainThreadDispatcher> mainThreadDispatcherProvider, Provider<SignalStore2> signalStore2Provider,
      Provider<ContextManager> contextManagerProvider, Provider<SignalStore> signalStoreProvider) {
    return new IndoorManagerFactory(cellFileFactoryProvider, cellFileUploaderProvider, connectivityControllerProvider, mainThreadDispatcherProvider, signalStore2Provider, contextManagerProvider,
        signalStoreProvider);
  }

  /**
   * Builds the manager straight from resolved dependencies. The arguments pass through in the
   * IndoorManager constructor order.
   */
  public static IndoorManager newInstance(CellFileFactory cellFileFactory,
      CellFileUploader cellFileUploader, ConnectivityController connectivityController,
      MainThreadDispatcher mainThreadDispatcher, SignalStore2 signalStore2,
      ContextManager contextManager, SignalStore signalStore) {
    // No argument is checked here; each value goes unchanged to the IndoorManager constructor.
    return new IndoorManager(cellFileFactory, cellFileUploader, connectivityController,
        mainThreadDispatcher, signalStore2, contextManager, signalStore);
  }
}
