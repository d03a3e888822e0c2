package pl.rendator.sdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Check needsPermission before requesting. Pass each permission result to the isPermissionResponse
 * overload matching the requester, activity or fragment. Handle the result only when that returns
 * true, since other request codes belong to other requests.
 */
public interface IPermissionManager {

	/**
	 * Check if activity need permission
	 * 
	 * @param activity
	 *            The owner activity
	 */
	boolean needsPermission(Activity activity);

	/**
	 * Request permissions
	 * 
	 * @param activity
	 *            The owner activity
	 * @param requestPermissionRationale
	 *            The message of dialog which requests for permission
	 */
	void requestPermissions(Activity activity,
			String requestPermissionRationale);

	/**
	 * Request permissions
	 * 
	 * @param fragment
	 *            The owner fragment
	 * @param requestPermissionRationale
	 *            The message of dialog which requests for permission
	 */
	void requestPermissions(Fragment fragment, String requestPermissionRationale);

	/**
	 * Is permission response for your activity
	 * 
	 * @param activity
	 *            The owner activity
	 * @param permRequestCode
	 *            The permission code from activity request callback
	 * @return True if permissions is for you
	 */
	boolean isPermissionResponse(Activity activity, int permRequestCode);

	/**
	 * Is permission response for your fragment
	 * 
	 * @param fragment
	 *            The owner fragment
	 * @param permRequestCode
	 *            The permission code from fragment request callback
	 * @return True if permissions is for you
	 */
	boolean isPermissionResponse(Fragment fragment, int permRequestCode);
}
