/*
 * A MutableLiveData that tells an optional listener when it gains its first active observer and
 * when it loses its last one, so that work can follow observation.
 */
package app.livedata;

import androidx.lifecycle.MutableLiveData;

public class ActivationAwareLiveData<T> extends MutableLiveData<T> {

    private final ActivationListener listener;

    public ActivationAwareLiveData(ActivationListener listener, T value) {
        super(value);
        this.listener = listener;
    }

    public ActivationAwareLiveData(ActivationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onActive() {
        // The superclass is called before the listener, and a null listener turns reporting off
        // instead of failing.
        super.onActive();
        if (listener != null)
            listener.onObserved(this);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (listener != null)
            listener.onUnobserved(this);
    }

}
