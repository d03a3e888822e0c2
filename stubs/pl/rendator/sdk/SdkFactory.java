// Stand-in for the network measurement SDK's entry point (the SDK is not served): init makes the instance that
// getInstance returns, with one measurement manager and one speed test manager.
package pl.rendator.sdk;

import android.app.Activity;
import android.content.Context;

public class SdkFactory {
    private static SdkFactory instance;

    private final IMeasurementManager measurementManager;
    private final ISpeedtestManager speedtestManager = new SpeedtestManager();

    private SdkFactory(Context context) {
        measurementManager = new MeasurementManager(context);
    }

    /** The activity class and the two flags set up the real SDK's own service; the stand-in has none. */
    public static void init(Context context, Class<? extends Activity> activityClass, boolean flag1, boolean flag2) {
        instance = new SdkFactory(context.getApplicationContext());
    }

    /** Null before init. */
    public static SdkFactory getInstance() {
        return instance;
    }

    public IMeasurementManager getMeasurementManagerV1() {
        return measurementManager;
    }

    public ISpeedtestManager getSpeedtestManagerV1() {
        return speedtestManager;
    }
}
