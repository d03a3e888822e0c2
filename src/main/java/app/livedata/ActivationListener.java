/*
 * Callbacks a LiveData uses to report gaining and losing active observers.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

public interface ActivationListener {
    void onObserved(LiveData<?> data);

    void onUnobserved(LiveData<?> data);
}
