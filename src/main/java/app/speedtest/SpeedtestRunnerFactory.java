/*
 * Dagger factory for SpeedtestRunner that holds one provider for each of the runner's fourteen
 * dependencies. get() reads every provider once per call and passes the values through newInstance
 * to the SpeedtestRunner constructor. Each call therefore builds a new runner from whatever each
 * provider returns at that moment. create() only wraps the providers and performs no lookups, so
 * no dependency is built until get() runs. The constructor, create() and newInstance all take
 * their parameters in the same order, and get() passes them in that order too.
 */
package app.speedtest;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.core.ApplicationContext;
import app.config.IndoorManager;
import app.injection.ContextManager;
import app.livedata.LiveDataTransforms;
import app.cloud.CellFileUploader;
import app.cellfile.CellFileFactory;
import app.settings.SettingsStore;
import app.settings.SignalStore2;
import app.teststate.TestStateStore;
import app.location.LocationProvider;
import scripts.ScriptRepository;
import pl.rendator.rfcore.signal.SignalStore;

public final class SpeedtestRunnerFactory implements Factory<SpeedtestRunner> {
  /**
   * Each field keeps its provider for the factory's lifetime; the factory stores no built values.
   */
  private final Provider<ApplicationContext> applicationContextProvider;
  private final Provider<TestStateStore> testStateStoreProvider;
  private final Provider<LocationProvider> locationProviderProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<IndoorManager> indoorManagerProvider;
  private final Provider<ScriptRepository> scriptRepositoryProvider;
  private final Provider<ParseTypeConverter> parseTypeConverterProvider;
  private final Provider<SignalStore2> signalStore2Provider;
  private final Provider<CellFileUploader> cellFileUploaderProvider;
  private final Provider<TestConfig> testConfigProvider;
  private final Provider<SignalStore> signalStoreProvider;
  private final Provider<ContextManager> contextManagerProvider;
  private final Provider<LiveDataTransforms> liveDataTransformsProvider;
  private final Provider<CellFileFactory> cellFileFactoryProvider;

  /**
   * The parameter order differs from the field order: the CellFileFactory comes tenth and the
   * TestConfig last. create() and its callers must follow this order. All the types
   * differ, so a swap fails to compile.
   */
  public SpeedtestRunnerFactory(Provider<ApplicationContext> applicationContextProvider,
      Provider<TestStateStore> testStateStoreProvider, Provider<LocationProvider> locationProviderProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<IndoorManager> indoorManagerProvider,
      Provider<ScriptRepository> scriptRepositoryProvider, Provider<ParseTypeConverter> parseTypeConverterProvider,
      Provider<SignalStore2> signalStore2Provider, Provider<CellFileUploader> cellFileUploaderProvider,
      Provider<CellFileFactory> cellFileFactoryProvider, Provider<ContextManager> contextManagerProvider,
      Provider<LiveDataTransforms> liveDataTransformsProvider, Provider<SignalStore> signalStoreProvider,
      Provider<TestConfig> testConfigProvider) {
    // Assignments only; no provider is called here, so building the factory builds none of the
    // dependencies.
    this.applicationContextProvider = applicationContextProvider;
    this.testStateStoreProvider = testStateStoreProvider;
    this.locationProviderProvider = locationProviderProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.indoorManagerProvider = indoorManagerProvider;
    this.scriptRepositoryProvider = scriptRepositoryProvider;
    this.parseTypeConverterProvider = parseTypeConverterProvider;
    this.signalStore2Provider = signalStore2Provider;
    this.cellFileUploaderProvider = cellFileUploaderProvider;
    this.cellFileFactoryProvider = cellFileFactoryProvider;
    this.contextManagerProvider = contextManagerProvider;
    this.liveDataTransformsProvider = liveDataTransformsProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.testConfigProvider = testConfigProvider;
  }

  @Override
  public SpeedtestRunner get() {
    // Java evaluates these arguments left to right, so the providers run in this order. If one
    // throws, the call ends before any runner is built and the providers after it are not called.
    return newInstance(this.applicationContextProvider.get(), this.testStateStoreProvider.get(),
        this.locationProviderProvider.get(), this.settingsStoreProvider.get(),
        this.indoorManagerProvider.get(), this.scriptRepositoryProvider.get(),
        this.parseTypeConverterProvider.get(), this.signalStore2Provider.get(),
        this.cellFileUploaderProvider.get(), this.cellFileFactoryProvider.get(),
        this.contextManagerProvider.get(), this.liveDataTransformsProvider.get(),
        this.signalStoreProvider.get(), this.testConfigProvider.get());
  }

  /**
   * Static entry point that takes the same parameter order as the constructor, so its body is a
   * straight pass-through.
   */
  public static SpeedtestRunnerFactory create(Provider<ApplicationContext> applicationContextProvider,
      Provider<TestStateStore> testStateStoreProvider, Provider<LocationProvider> locationProviderProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<IndoorManager> indoorManagerProvider,
      Provider<ScriptRepository> scriptRepositoryProvider, Provider<ParseTypeConverter> parseTypeConverterProvider,
      Provider<SignalStore2> signalStore2Provider, Provider<CellFileUploader> cellFileUploaderProvider,
      Provider<CellFileFactory> cellFileFactoryProvider, Provider<ContextManager> contextManagerProvider,
      Provider<LiveDataTransforms> liveDataTransformsProvider, Provider<SignalStore> signalStoreProvider,
      Provider<TestConfig> testConfigProvider) {
    return new SpeedtestRunnerFactory(applicationContextProvider, testStateStoreProvider, locationProviderProvider, settingsStoreProvider, indoorManagerProvider,
        scriptRepositoryProvider, parseTypeConverterProvider, signalStore2Provider, cellFileUploaderProvider, cellFileFactoryProvider, contextManagerProvider, liveDataTransformsProvider, signalStoreProvider,
        testConfigProvider);
  }

  /**
   * Takes dependencies that are already built, so it can make a runner without any provider; get()
   * calls it once every provider has been read.
   */
  public static SpeedtestRunner newInstance(ApplicationContext applicationContext,
      TestStateStore testStateStore, LocationProvider locationProvider, SettingsStore settingsStore,
      IndoorManager indoorManager, ScriptRepository scriptRepository,
      ParseTypeConverter parseTypeConverter, SignalStore2 signalStore2,
      CellFileUploader cellFileUploader, CellFileFactory cellFileFactory,
      ContextManager contextManager, LiveDataTransforms liveDataTransforms,
      SignalStore signalStore, TestConfig testConfig) {
    // Arguments reach the SpeedtestRunner constructor in the order they arrive. Any change to that
    // constructor's order must also be made here, in get() and in create().
    return new SpeedtestRunner(applicationContext, testStateStore, locationProvider, settingsStore,
        indoorManager, scriptRepository, parseTypeConverter, signalStore2, cellFileUploader,
        cellFileFactory, contextManager, liveDataTransforms, signalStore, testConfig);
  }
}
