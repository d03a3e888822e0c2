/*
 * Dagger factory that builds ParseIdFetcher objects from providers of its two dependencies. get()
 * takes one value from each provider and passes them to newInstance, which calls the constructor;
 * create() only wraps the providers and calls none of them.
 */
package app.installation;

import app.cloud.CellFileUploader;

import app.injection.ContextManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParseIdFetcherFactory implements Factory<ParseIdFetcher> {
  private final Provider<ContextManager> contextManagerProvider;
  private final Provider<CellFileUploader> cellFileUploaderProvider;

  public ParseIdFetcherFactory(Provider<ContextManager> contextManagerProvider,
      Provider<CellFileUploader> cellFileUploaderProvider) {
    this.contextManagerProvider = contextManagerProvider;
    this.cellFileUploaderProvider = cellFileUploaderProvider;
  }

  @Override
  public ParseIdFetcher get() {
    // Builds a new fetcher on every call, because the factory keeps no instance of its own.
    return newInstance(this.contextManagerProvider.get(), this.cellFileUploaderProvider.get());
  }

  public static ParseIdFetcherFactory create(Provider<ContextManager> contextManagerProvider,
      Provider<CellFileUploader> cellFileUploaderProvider) {
    return new ParseIdFetcherFactory(contextManagerProvider, cellFileUploaderProvider);
  }

  public static ParseIdFetcher newInstance(ContextManager contextManager,
      CellFileUploader cellFileUploader) {
    return new ParseIdFetcher(contextManager, cellFileUploader);
  }
}
