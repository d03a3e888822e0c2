/*
 * Counts activations from every LiveData that shares this listener and fires onFirstObserver when
 * the count goes from 0 to 1 and onLastObserver when it goes from 1 to 0.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

public abstract class ActivationCounter implements ActivationListener {
    public static final String TAG = "a";
    private int activeCount = 0;

    @Override
    public synchronized void onObserved(LiveData<?> data) {
        // The synchronized methods keep the increment and its check together, so two threads
        // cannot both see the count as 1.
        activeCount++;
        if (activeCount == 1) {
            onFirstObserver();
        }
    }

    @Override
    public synchronized void onUnobserved(LiveData<?> data) {
        activeCount--;
        if (activeCount == 0) {
            onLastObserver();
        }
    }

    protected boolean hasObservers() {
        return activeCount > 0;
    }

    protected abstract void onFirstObserver();

    protected abstract void onLastObserver();
}
