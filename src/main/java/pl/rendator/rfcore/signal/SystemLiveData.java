/*
 * Publishes whether the app process is in the foreground into a shared signal store value, and
 * listens to the process-wide lifecycle only while this LiveData has active observers. The
 * constructor binds the foreground value from the store. onActive adds a lifecycle observer and
 * onInactive removes it. Start events post true, while stop events post false unless the stopping
 * owner resolves to an activity that is changing configurations.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.observable.ObservableValue;
import pl.rendator.rfcore.logging.Logger;

/**
 * LiveData which is handling system events like foreground/background states.
 */
@Singleton
public class SystemLiveData extends SignalLiveData {
    public static final String TAG = SystemLiveData.class.getSimpleName();

    private final Context context;

    private final Logger logger;

    private final LifecycleObserver lifecycleObserver;

    private final ObservableValue<Boolean> foreground;

    private boolean changingConfigurations = false;

    @Inject
    public SystemLiveData(Context context, SignalStore signalStore, Logger logger) {
        super(signalStore);
        this.context = context;
        this.logger = logger;
        logger.log(TAG, "Registering system foreground observer");
        // Binds the store's system-foreground entry, so the posts made by the observer below
        // update that shared value.
        foreground = bindValue(signalStore.SYSTEM_FOREGROUND);
        lifecycleObserver = new SystemLifecycleObserver();
    }

    private void registerLifecycleObserver() {
        logger.log(TAG, "Registering for lifecycle changes");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    private void unregisterLifecycleObserver() {
        logger.log(TAG, "Unregistering from lifecycle chagnes");
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    protected void onActive() {
        // Registration follows this LiveData's active state, so foreground changes are tracked
        // only while something observes it.
        registerLifecycleObserver();
    }

    @Override
    protected void onInactive() {
        unregisterLifecycleObserver();
    }

    private class SystemLifecycleObserver implements LifecycleObserver {

        /**
         * Resolves the owner to an activity: an Activity as itself, a Fragment through its host
         * activity, and anything else or null as null.
         */
        private Activity getActivity(LifecycleOwner lifecycleOwner) {
            if (lifecycleOwner == null) {
                return null;
            }

            if (lifecycleOwner instanceof Activity) {
                return (Activity) lifecycleOwner;
            } else if (lifecycleOwner instanceof Fragment) {
                return ((Fragment) lifecycleOwner).getActivity();
            }
            return null;
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
        public void onMoveToBackground(LifecycleOwner lifecycleOwner) {
            Activity activity = getActivity(lifecycleOwner);
            // When the owner is neither an Activity nor a Fragment, such as the process-level
            // owner registered above, this is false and the stop counts as a move to background.
            changingConfigurations = activity != null && activity.isChangingConfigurations();

            if (changingConfigurations) {
                // Ignore the stop when the activity is being recreated for a configuration change.
                return;
            }

            foreground.postValue(false);

            logger.log(TAG, "Moving to background");

            foreground.postValue(false);
        }

        /**
         * Takes no owner parameter, so every start is reported as foreground without any
         * configuration-change check.
         */
        @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            logger.log(TAG, "Moving to foreground");
            foreground.postValue(true);
        }
    }
}
