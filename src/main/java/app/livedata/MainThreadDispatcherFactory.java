/*
 * A factory for MainThreadDispatcher that takes a DelayedExecutor from its provider on each get()
 * and wraps it in a new dispatcher. No MAIN qualifier is applied here, so the binding behind the
 * provider decides which executor the dispatcher posts to.
 */
package app.livedata;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.DelayedExecutor;

public final class MainThreadDispatcherFactory implements Factory<MainThreadDispatcher> {
  private final Provider<DelayedExecutor> schedulerProvider;

  public MainThreadDispatcherFactory(Provider<DelayedExecutor> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public MainThreadDispatcher get() {
    return newInstance(schedulerProvider.get());
  }

  public static MainThreadDispatcherFactory create(
      Provider<DelayedExecutor> schedulerProvider) {
    return new MainThreadDispatcherFactory(schedulerProvider);
  }

  public static MainThreadDispatcher newInstance(DelayedExecutor mainScheduler) {
    return new MainThreadDispatcher(mainScheduler);
  }
}
