/*
 * Builds derived LiveData from existing LiveData. Each result is a MediatorLiveData that forwards
 * from its source only while it has active observers. The results can drop repeated values, follow
 * a LiveData chosen from the latest source value, log emissions and reads, or map values. Only map
 * defers its wiring through the main-thread dispatcher; the other methods call addSource on the
 * caller's thread.
 */
package app.livedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;

import app.logging.Logger2;

public class LiveDataTransforms {

    private final MainThreadDispatcher dispatcher;

    @Inject
    public LiveDataTransforms(MainThreadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public <X> LiveData<X> distinctUntilChanged(final LiveData<X> source) {
        final MediatorLiveData<X> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<X>() {
            @Override
            public void onChanged(@Nullable final X newValue) {
                // The value is compared with the last value set on result, using equals and
                // treating two nulls as equal. A source emitting 1, 1, 2 therefore yields 1, 2.
                // Because result starts with a null value, a first null emission is dropped.
                final X oldValue = result.getValue();

                if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
                    return;
                }

                result.setValue(newValue);
            }
        });
        return result;
    }

    public <X, Y> LiveData<Y> switchMap(@NonNull LiveData<X> source,
                                        @NonNull final Function<X, LiveData<? extends Y>> func) {
        MediatorLiveData<Y> result = new MediatorLiveData<>();
        SwitchSourceObserver<X, Y> switchSourceObserver = new SwitchSourceObserver<>(func, result);
        result.addSource(source, switchSourceObserver);
        // The manual call picks the first inner source from the source's current value, which may
        // be null, before result has any observer. When the source later delivers the same value,
        // the identity check in onChanged stops a second subscription.
        switchSourceObserver.onChanged(source.getValue());
        return result;
    }

    private static class SwitchSourceObserver<X, Y> implements Observer<X> {
        /**
         * The inner LiveData whose values are copied into output; it is replaced only when mapper
         * returns a different instance.
         */
        LiveData<? extends Y> currentSource;
        private final Function<X, LiveData<? extends Y>> mapper;
        private final MediatorLiveData<Y> output;

        public SwitchSourceObserver(Function<X, LiveData<? extends Y>> mapper, MediatorLiveData<Y> output) {
            this.mapper = mapper;
            this.output = output;
        }

        @Override
        public void onChanged(@Nullable X x) {
            LiveData<? extends Y> newSource = mapper.apply(x);
            // The check compares identity, so getting the same instance back keeps the existing
            // subscription. A null from mapper detaches the old inner source and leaves output at
            // its last value.
            if (currentSource == newSource) {
                return;
            }
            if (currentSource != null) {
                output.removeSource(currentSource);
            }
            currentSource = newSource;
            if (currentSource != null) {
                output.addSource(currentSource, new Observer<Y>() {
                    @Override
                    public void onChanged(@Nullable Y y) {
                        output.setValue(y);
                    }
                });
            }
        }
    }

    public <X> LiveData<X> withLogging(String tag, String label, LiveData<X> source) {
        final MediatorLiveData<X> result = new MediatorLiveData<X>() {
            @Nullable
            @Override
            public X getValue() {
                // Every read is logged, not only every change, so repeated getValue calls each
                // produce a line.
                final X value = super.getValue();
                Logger2.info(tag, label + " get " + (value == null ? "null" : value.toString()));
                return value;
            }
        };

        result.addSource(source, newValue -> {
            Logger2.info(tag, label + " event " + (newValue == null ? "null" : newValue.toString()));
            // The value is forwarded unchanged after logging; null is logged as the text null.
            result.setValue(newValue);
        });
        return result;
    }

    public <X, Y> LiveData<Y> map(LiveData<X> source,
                                  Function<X, Y> func) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();

        // The wiring runs on the main thread. When map is called from another thread, the returned
        // LiveData has no source until the posted task runs, and func is first applied to the
        // source's value at that moment, which can be null.
        dispatcher.post(() -> {
            Observer<X> observer = newValue -> result.setValue(func.apply(newValue));
            result.addSource(source, observer);
            observer.onChanged(source.getValue());
        });

        return result;
    }
}
