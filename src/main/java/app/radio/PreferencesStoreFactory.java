/*
 * Dagger factory that builds a new PreferencesStore from the SharedPreferences its provider
 * supplies on each get() call. create() wraps a provider, and newInstance() builds from an
 * instance already in hand.
 */
package app.radio;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesStoreFactory implements Factory<PreferencesStore> {
    private final Provider<SharedPreferences> preferencesProvider;

    public PreferencesStoreFactory(Provider<SharedPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public PreferencesStore get() {
        return newInstance(this.preferencesProvider.get());
    }

    public static PreferencesStoreFactory create(Provider<SharedPreferences> preferencesProvider) {
        return new PreferencesStoreFactory(preferencesProvider);
    }

    public static PreferencesStore newInstance(SharedPreferences sharedPreferences) {
        return new PreferencesStore(sharedPreferences);
    }
}
