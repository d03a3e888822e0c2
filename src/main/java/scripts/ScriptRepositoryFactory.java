/*
 * Dagger factory for ScriptRepository. get() takes a script factory and a cloud client from its
 * two providers and builds a new repository on each call. As a result, repositories made this way
 * do not share a scripts LiveData.
 */
package scripts;

import cloud.CellFileUploader;
import tests.CellFileFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScriptRepositoryFactory implements Factory<ScriptRepository> {
    private final Provider<CellFileFactory> scriptFactoryProvider;
    private final Provider<CellFileUploader> parseClientProvider;

    public ScriptRepositoryFactory(Provider<CellFileFactory> scriptFactoryProvider, Provider<CellFileUploader> parseClientProvider) {
        this.scriptFactoryProvider = scriptFactoryProvider;
        this.parseClientProvider = parseClientProvider;
    }

    @Override
    public ScriptRepository get() {
        return newInstance(this.scriptFactoryProvider.get(), this.parseClientProvider.get());
    }

    public static ScriptRepositoryFactory create(Provider<CellFileFactory> scriptFactoryProvider, Provider<CellFileUploader> parseClientProvider) {
        return new ScriptRepositoryFactory(scriptFactoryProvider, parseClientProvider);
    }

    /**
     * Builds from instances already in hand, bypassing the providers.
     */
    public static ScriptRepository newInstance(CellFileFactory scriptFactory, CellFileUploader parseClient) {
        return new ScriptRepository(scriptFactory, parseClient);
    }
}
