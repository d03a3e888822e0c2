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
  public IndoorManagerFactory(Provider<CellFileFactory> provider,
      Provider<CellFileUploader> provider2, Provider<ConnectivityController> provider3,
      Provider<MainThreadDispatcher> provider4, Provider<SignalStore2> provider5,
      Provider<ContextManager> provider6, Provider<SignalStore> provider7) {
    this.cellFileFactoryProvider = provider;
    this.cellFileUploaderProvider = provider2;
    this.connectivityControllerProvider = provider3;
    this.mainThreadDispatcherProvider = provider4;
    this.signalStore2Provider = provider5;
    this.contextManagerProvider = provider6;
    this.signalStoreProvider = provider7;
  }

  @Override
  public IndoorManager get() {
    // All seven providers are resolved on every call, so each IndoorManager gets whatever
    // instances their scopes hand out at that moment.
    return newInstance(this.cellFileFactoryProvider.get(), this.cellFileUploaderProvider.get(),
        this.connectivityControllerProvider.get(), this.mainThreadDispatcherProvider.get(),
        this.signalStore2Provider.get(), this.contextManagerProvider.get(),
        this.signalStoreProvider.get());
  }

  public static IndoorManagerFactory create(Provider<CellFileFactory> provider,
      Provider<CellFileUploader> provider2, Provider<ConnectivityController> provider3,
      Provider<MainThreadDispatcher> provider4, Provider<SignalStore2> provider5,
      Provider<ContextManager> provider6, Provider<SignalStore> provider7) {
    return new IndoorManagerFactory(provider, provider2, provider3, provider4, provider5, provider6,
        provider7);
  }

  /**
   * Builds the manager straight from resolved dependencies. The arguments pass through in the
   * IndoorManager constructor order.
   */
  public static IndoorManager newInstance(CellFileFactory cellFileFactory,
      CellFileUploader cellFileUploader, ConnectivityController connectivityController,
      MainThreadDispatcher mainThreadDispatcher, SignalStore2 signalStore2,
      ContextManager contextManager, SignalStore signalStore) {
    return new IndoorManager(cellFileFactory, cellFileUploader, connectivityController,
        mainThreadDispatcher, signalStore2, contextManager, signalStore);
  }
}
