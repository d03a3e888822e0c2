/*
 * Dagger factory that creates a new ContextStore from the provider's Context on each get().
 * create() wraps the provider, and newInstance() takes a Context directly.
 */
package storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextStoreFactory implements Factory<ContextStore> {
    private final Provider<Context> contextProvider;

    public ContextStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ContextStore get() {
        return newInstance(this.contextProvider.get());
    }

    public static ContextStoreFactory create(Provider<Context> contextProvider) {
        return new ContextStoreFactory(contextProvider);
    }

    public static ContextStore newInstance(Context context) {
        return new ContextStore(context);
    }
}
