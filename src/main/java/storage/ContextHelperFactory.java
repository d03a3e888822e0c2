/*
 * Dagger factory that creates a new ContextHelper from the provider's Context on each get().
 * create() wraps the provider, and newInstance() takes a Context directly.
 */
package storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextHelperFactory implements Factory<ContextHelper> {
    private final Provider<Context> contextProvider;

    public ContextHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ContextHelper get() {
        return newInstance(this.contextProvider.get());
    }

    public static ContextHelperFactory create(Provider<Context> contextProvider) {
        return new ContextHelperFactory(contextProvider);
    }

    public static ContextHelper newInstance(Context context) {
        return new ContextHelper(context);
    }
}
