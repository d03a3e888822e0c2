/*
 * Runs LiveData operations that must happen on Android's main thread. Each method does the work
 * inline when the caller is already on the main looper's thread and otherwise posts it to the
 * injected main scheduler. Callers on other threads therefore return before the observe, remove,
 * set or runnable has happened, and it takes effect only when the scheduler runs it.
 */
package app.livedata;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.scheduler.DelayedExecutor;

public class MainThreadDispatcher {

    private final DelayedExecutor mainScheduler;

    @Inject
    public MainThreadDispatcher(@Named("MAIN") DelayedExecutor mainScheduler) {
        this.mainScheduler = mainScheduler;
    }

    public <T> void observe(LiveData<T> liveData, LifecycleOwner lifecycleOwner, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.observe(lifecycleOwner, observer);
        } else {
            mainScheduler.post(() -> liveData.observe(lifecycleOwner, observer));
        }
    }

    public <T> void observeForever(LiveData<T> liveData, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.observeForever(observer);
        } else {
            mainScheduler.post(() -> liveData.observeForever(observer));
        }
    }

    public <T> void removeObserver(LiveData<T> liveData, Observer<? super T> observer) {
        if (isMainThread()) {
            liveData.removeObserver(observer);
        } else {
            mainScheduler.post(() -> liveData.removeObserver(observer));
        }
    }

    private boolean isMainThread() {
        // Compares the calling thread with the main Looper's thread, so the calling thread needs
        // no Looper of its own.
        return Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Unlike LiveData.postValue, which can merge rapid updates, each call from a background thread
     * posts its own setValue, so observers can see every value.
     */
    public <T> void setValue(MutableLiveData<T> liveData, T value) {
        if (isMainThread()) {
            liveData.setValue(value);
        } else {
            mainScheduler.post(() -> liveData.setValue(value));
        }
    }

    /**
     * Only on the main thread is the runnable certain to have finished when this method returns.
     */
    public void post(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainScheduler.post(runnable);
        }
    }
}
