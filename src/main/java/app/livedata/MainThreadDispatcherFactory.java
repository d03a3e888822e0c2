package app.livedata;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.MapImageWrapper;

/**
 * Creates a new dispatcher on every get(). It caches nothing itself.
 */
public final class MainThreadDispatcherFactory implements Factory<MainThreadDispatcher> {
  private final Provider<MapImageWrapper> schedulerProvider;

  /**
   * The scheduler supplied here is the one used for main-thread posting.
   */
  public MainThreadDispatcherFactory(Provider<MapImageWrapper> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public MainThreadDispatcher get() {
    return newInstance(schedulerProvider.get());
  }

  public static MainThreadDispatcherFactory create(
      Provider<MapImageWrapper> schedulerProvider) {
    return new MainThreadDispatcherFactory(schedulerProvider);
  }

  public static MainThreadDispatcher newInstance(MapImageWrapper mainScheduler) {
    return new MainThreadDispatcher(mainScheduler);
  }
}
