package pl.rendator.sdk;

import android.app.Activity;

public interface IMeasurementManager {

	/**
	 * Receivers must match these action strings exactly; only INITIALIZED carries the package
	 * prefix, the signal and data ones do not.
	 */
	public final static String NOTIFICATION_INITIALIZED = "pl.rendator.sdk.INITIALIZED";

	public final static String NOTIFICATION_NEW_SIGNAL = "newGsmSignal";

	public final static String NOTIFICATION_NEW_DATA = "newGsmData";

	/**
	 * Start measurements
	 */
	void start();

	/**
	 * Stop measurements
	 */
	void stop();

	/**
	 * Bind service to your Activity
	 * 
	 * @param activity
	 *            The owner activity
	 */
	void bindService(Activity activity);

	/**
	 * Unbind service from your Activity
	 * 
	 * @param activity
	 *            The owner activity
	 */
	void unbindService(Activity activity);

	Measurement getLastMeasurement();
	
}
