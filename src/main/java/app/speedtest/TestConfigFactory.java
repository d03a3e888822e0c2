/*
 * Dagger factory for TestConfig: get() takes the settings store from its provider on each call and
 * passes it to newInstance, which calls the constructor; create() only wraps the provider.
 */
package app.speedtest;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.settings.SettingsStore;

public final class TestConfigFactory implements Factory<TestConfig> {
  private final Provider<SettingsStore> settingsStoreProvider;

  public TestConfigFactory(Provider<SettingsStore> settingsStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public TestConfig get() {
    // Builds a new config on every call.
    return newInstance(this.settingsStoreProvider.get());
  }

  public static TestConfigFactory create(Provider<SettingsStore> settingsStoreProvider) {
    return new TestConfigFactory(settingsStoreProvider);
  }

  public static TestConfig newInstance(SettingsStore settingsStore) {
    return new TestConfig(settingsStore);
  }
}
