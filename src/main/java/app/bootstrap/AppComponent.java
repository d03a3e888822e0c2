/*
 * Holds the one application-wide injection component in a static field and offers null-tolerant
 * equality and hashing helpers. The init method must run before any code reads the component
 * field.
 */
package app.bootstrap;

import android.app.Application;

import analytics.AnalyticsComponent;
import app.injection.AppComponentImpl;
import app.injection.AppComponents;
import app.injection.AppModuleConfig;
import logging.LogComponent;

import java.util.Arrays;

public class AppComponent {
    /**
     * Stays null until init runs, and is replaced on each later call to init.
     */
    public static AppComponentImpl component;

    public static void init(Application application, AppModuleConfig appModuleConfig, AnalyticsComponent analyticsComponent, LogComponent logComponent) {
        // The field is assigned before initialize is called, so the component is already reachable
        // while it initializes.
        component = AppComponents.builder().analyticsComponent(analyticsComponent).logComponent(logComponent).appModuleConfig(appModuleConfig).build();
        component.initialize();
    }

    public static boolean valuesEqual(Object object1, Object object2) {
        // Two nulls count as equal through the reference check, while a null paired with a
        // non-null value is unequal.
        return object1 == object2 || object1 != null && object1.equals(object2);
    }

    public static int hashValues(Object... objects) {
        // An empty argument list hashes to 1, and a null array hashes to 0.
        return Arrays.hashCode(objects);
    }
}
