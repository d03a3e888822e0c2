/*
 * Tracks which activity is resumed through lifecycle callbacks registered once, in the
 * constructor. It exposes this as two signals: the activity itself, and a boolean that is true
 * while the recorded activity is non-null. A resume always records the activity. A pause clears it
 * only if the pausing activity is the one recorded. The other callbacks only log.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import app.livedata.LiveDataTransforms;

import logging.Logger2;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracks the currently resumed activity and publishes it, together with the foreground state, to the {@link SignalStore}.
 */
@Singleton
public class ForegroundActivityTracker {
    public static final String TAG = ForegroundActivityTracker.class.getSimpleName();

    @Inject
    public ForegroundActivityTracker(Application application, SignalStore signalStore, LiveDataTransforms liveDataTransforms) {
        // Held only by the callbacks and the two registered signals. setValue must run on the main
        // thread, which is where activity lifecycle callbacks are delivered.
        MutableLiveData<Activity> currentActivity = new MutableLiveData<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
               Logger2.debug(TAG,"onActivityCreated " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger2.debug(TAG,"onActivityDestroyed " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger2.debug(TAG,"onActivityPaused " + activity);
                // Compares by identity. Example: A resumed, then B resumed (current is B), then A
                // paused; the current value stays B instead of being cleared.
                if (currentActivity.getValue() != activity) {
                    return;
                }
                Logger2.debug(TAG,"Moving to background");
                // Null marks the background. Example: A paused sets null (foreground false), then
                // B resumed sets B (foreground true), so the flag can briefly read false during a
                // switch.
                currentActivity.setValue(null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger2.debug(TAG,"onActivityResumed " + activity);
                Logger2.debug(TAG,"Moving to foreground");
                currentActivity.setValue(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger2.debug(TAG,"onActivitySaveInstanceState " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger2.debug(TAG,"onActivityStarted " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger2.debug(TAG,"onActivityStopped " + activity);
            }
        });
        signalStore.registerSignal(signalStore.SYSTEM_ACTIVITY, currentActivity);

        // Any non-null activity maps to true. While the signal itself holds no value, its
        // default-value live data reports false to direct reads.
        signalStore.registerSignal(signalStore.SYSTEM_FOREGROUND, liveDataTransforms.map(currentActivity, activity -> activity != null));
    }
}
