/*
 * A Dagger factory that builds a new LiveDataTransforms on every get(), taking its
 * MainThreadDispatcher from the provider at that moment. create wraps a provider, and newInstance
 * builds directly from a dispatcher.
 */
package app.livedata;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveDataTransformsFactory implements Factory<LiveDataTransforms> {
  private final Provider<MainThreadDispatcher> dispatcherProvider;

  public LiveDataTransformsFactory(Provider<MainThreadDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public LiveDataTransforms get() {
    return newInstance(dispatcherProvider.get());
  }

  public static LiveDataTransformsFactory create(
      Provider<MainThreadDispatcher> dispatcherProvider) {
    return new LiveDataTransformsFactory(dispatcherProvider);
  }

  public static LiveDataTransforms newInstance(MainThreadDispatcher dispatcher) {
    return new LiveDataTransforms(dispatcher);
  }
}
