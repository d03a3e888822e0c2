package pl.rendator.sdk;

import android.content.Intent;
import android.view.ViewGroup;

/**
 * run returns false while a sequence is already running, so check its result or isRunning. The
 * loop setters for count, interval and distance take int while their getters return long.
 * setPingOnly and isPingOnly are deprecated; setRunTestType chooses which tests run.
 */
public interface ISpeedtestManager {

    /** Notification action for a test sequence end */
    public static final String NOTIFICATION_TESTS_DONE = "pl.rendator.sdk.tests.DONE";
    /**
     * START and END are per-test actions inside a sequence whose overall end is TESTS_DONE;
     * getTestType reads the test type from such an intent.
     */
    public static final String NOTIFICATION_TEST_START = "pl.rendator.sdk.test.START";
    public static final String NOTIFICATION_TEST_END = "pl.rendator.sdk.test.END";
    public static final String NOTIFICATION_TEST_PROGRESS = "pl.rendator.sdk.test.PROGRESS";
    /**
     * Scheduler actions use their own prefix, so a receiver matching only the test actions never
     * sees them.
     */
    public static final String NOTIFICATION_SCHEDULER_STARTED = "pl.rendator.sdk.scheduler.START";
    public static final String NOTIFICATION_SCHEDULER_STOPPED = "pl.rendator.sdk.scheduler.STOP";
    public static final String NOTIFICATION_SCHEDULER_UPDATED = "pl.rendator.sdk.scheduler.UPDATED";

    /**
     * Get type of current test from received intent.
     * @param intent - intent
     * @return current test type.
     */
    TestType getTestType(Intent intent);

    /**
     * Runs test sequence.
     * @return true if success, false if test sequence is already running.
     */
    boolean run();

    /**
     * Checks if a test sequence is running.
     * @return true if running, otherwise false.
     */
    boolean isRunning();

    /**
     * Register view group to be updated on check events.
     * @param viewGroup - view group to be registered.
     */
    void registerTestView(ViewGroup viewGroup);

    /**
     * Unregister view group from updates on check events.
     * @param viewGroup view group to be unregistered.
     */
    void unregisterTestView(ViewGroup viewGroup);

    /**
     * Sets it will run only ping test or all.
     * @param isPingOnly - true if will run only ping test, otherwise - false.
     */
    @Deprecated
    void setPingOnly(boolean isPingOnly);

    /**
     * checks it will run only ping test or all.
     * @return true if will run only ping, otherwise false that means will run all tests.
     */
    @Deprecated
    boolean isPingOnly();

    /**
     * Returns which test type is set to run.
     * @return testing type.
     */
    RunTestType getRunTestType();

    /**
     * Sets which test will run.
     * @param testType - which test should run.
     */
    void setRunTestType(RunTestType testType);

    /**
     * Sets test loops enabled.
     * @param isEnabled if true the test loop count is enabled - otherwise false.
     */
    void setTestLoopCountEnabled(boolean isEnabled);

    /**
     * Checks loops enabled.
     * @return true if enabled otherwise false.
     */
    boolean isTestLoopCountEnabled();

    /**
     * Sets loop count.
     * @param loopsCount - loop count
     */
    void setTestLoopCount(int loopsCount);

    /**
     * Gets loop count.
     * @return loop count
     */
    long getTestLoopCount();

    /**
     * Starts test loop.
     * @return true if success, otherwise false.
     */
    boolean startTestLoop();

    /**
     * Stops test loop.
     */
    void stopTestLoop();

    /**
     * Checks if testing loop is started.
     * @return true if started otherwise false.
     */
    boolean isTestLoopStarted();

    /**
     * Sets interval for time testing loop.
     * @param interval - time interval
     */
    void setTestLoopInterval(int interval);

    /**
     * Gets interval for time testing loop.
     * @return time interval.
     */
    long getTestLoopInterval();

    /**
     * Sets minimum distance that must be reached to start new measurement.
     * @param distance - distance.
     */
    void setTestLoopMinDistance(int distance);

    /**
     * Gets minimum distance that must be reached to start new measurement.
     * @return distance.
     */
    long getTestLoopMinDistance();

    /**
     * Enables/disables minimal distance for starting new measurement.
     * @param isEnabled - true if enabled, otherwise false.
     */
    void setTestLoopMinDistanceEnabled(boolean isEnabled);

    /**
     * Checks if minimal distance for starting new measurement is enabled.
     * @return true if enabled otherwise false.
     */
    boolean isTestLoopMinDistanceEnabled();


}
