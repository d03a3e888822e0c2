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

/**
 * Dagger factory for SpeedtestRunner. Every get() builds a new runner from fourteen providers, and
 * nothing is cached here.
 */
public final class SpeedtestRunnerFactory implements Factory<SpeedtestRunner> {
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
   * The parameter order differs from the field order: provider10 is the CellFileFactory and
   * provider14 the TestConfig. create() and its callers must follow this order. All the types
   * differ, so a swap fails to compile.
   */
  public SpeedtestRunnerFactory(Provider<ApplicationContext> provider,
      Provider<TestStateStore> provider2, Provider<LocationProvider> provider3,
      Provider<SettingsStore> provider4, Provider<IndoorManager> provider5,
      Provider<ScriptRepository> provider6, Provider<ParseTypeConverter> provider7,
      Provider<SignalStore2> provider8, Provider<CellFileUploader> provider9,
      Provider<CellFileFactory> provider10, Provider<ContextManager> provider11,
      Provider<LiveDataTransforms> provider12, Provider<SignalStore> provider13,
      Provider<TestConfig> provider14) {
    this.applicationContextProvider = provider;
    this.testStateStoreProvider = provider2;
    this.locationProviderProvider = provider3;
    this.settingsStoreProvider = provider4;
    this.indoorManagerProvider = provider5;
    this.scriptRepositoryProvider = provider6;
    this.parseTypeConverterProvider = provider7;
    this.signalStore2Provider = provider8;
    this.cellFileUploaderProvider = provider9;
    this.cellFileFactoryProvider = provider10;
    this.contextManagerProvider = provider11;
    this.liveDataTransformsProvider = provider12;
    this.signalStoreProvider = provider13;
    this.testConfigProvider = provider14;
  }

  @Override
  public SpeedtestRunner get() {
    // Every provider is resolved on each call. Unscoped dependencies are therefore new for each
    // runner, while scoped ones are shared. The argument order follows newInstance, not the field
    // order.
    return newInstance(this.applicationContextProvider.get(), this.testStateStoreProvider.get(),
        this.locationProviderProvider.get(), this.settingsStoreProvider.get(),
        this.indoorManagerProvider.get(), this.scriptRepositoryProvider.get(),
        this.parseTypeConverterProvider.get(), this.signalStore2Provider.get(),
        this.cellFileUploaderProvider.get(), this.cellFileFactoryProvider.get(),
        this.contextManagerProvider.get(), this.liveDataTransformsProvider.get(),
        this.signalStoreProvider.get(), this.testConfigProvider.get());
  }

  public static SpeedtestRunnerFactory create(Provider<ApplicationContext> provider,
      Provider<TestStateStore> provider2, Provider<LocationProvider> provider3,
      Provider<SettingsStore> provider4, Provider<IndoorManager> provider5,
      Provider<ScriptRepository> provider6, Provider<ParseTypeConverter> provider7,
      Provider<SignalStore2> provider8, Provider<CellFileUploader> provider9,
      Provider<CellFileFactory> provider10, Provider<ContextManager> provider11,
      Provider<LiveDataTransforms> provider12, Provider<SignalStore> provider13,
      Provider<TestConfig> provider14) {
    return new SpeedtestRunnerFactory(provider, provider2, provider3, provider4, provider5,
        provider6, provider7, provider8, provider9, provider10, provider11, provider12, provider13,
        provider14);
  }

  /**
   * Builds a runner straight from already resolved dependencies, with no providers involved. The
   * arguments pass through in the SpeedtestRunner constructor order.
   */
  public static SpeedtestRunner newInstance(ApplicationContext applicationContext,
      TestStateStore testStateStore, LocationProvider locationProvider, SettingsStore settingsStore,
      IndoorManager indoorManager, ScriptRepository scriptRepository,
      ParseTypeConverter parseTypeConverter, SignalStore2 signalStore2,
      CellFileUploader cellFileUploader, CellFileFactory cellFileFactory,
      ContextManager contextManager, LiveDataTransforms liveDataTransforms,
      SignalStore signalStore, TestConfig testConfig) {
    return new SpeedtestRunner(applicationContext, testStateStore, locationProvider, settingsStore,
        indoorManager, scriptRepository, parseTypeConverter, signalStore2, cellFileUploader,
        cellFileFactory, contextManager, liveDataTransforms, signalStore, testConfig);
  }
}
