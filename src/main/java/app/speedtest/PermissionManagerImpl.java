/*
 * Implements the SDK v2 permission interface by passing each call to a PermissionDelegate. Along
 * the way it converts SDK handlers into delegate callbacks and maps SDK permission constants to
 * the internal PermissionType values. It keeps no state of its own. Results, request codes and any
 * tracking of past requests come entirely from the delegate.
 */
package app.speedtest;

import android.app.Activity;

import javax.inject.Inject;

import pl.rendator.sdk.IPermissionHandler;
import pl.rendator.sdk.v2.IPermissionManager;

import permissions.PermissionDelegate;
import permissions.PermissionType;

public class PermissionManagerImpl implements IPermissionManager {
    private final PermissionDelegate permissionDelegate;

    @Inject
    public PermissionManagerImpl(PermissionDelegate permissionDelegate) {
        this.permissionDelegate = permissionDelegate;
    }

    @Override
    public boolean defaultFlow(Activity activity, IPermissionHandler callback) {
        // Returns the delegate's result unchanged, and a null handler is passed on as a null
        // callback.
        return permissionDelegate.defaultFlow(activity, toCallback(callback));
    }

    @Override
    public void defaultFlow(Activity activity, int requestCode, IPermissionHandler callback) {
        permissionDelegate.defaultFlow(activity, requestCode, toCallback(callback));
    }

    @Override
    public boolean isPermissionResult(int requestCode) {
        // Lets an activity check whether a result code belongs to this permission flow before
        // calling handlePermissionResult.
        return permissionDelegate.isPermissionResult(requestCode);
    }

    @Override
    public void handlePermissionResult(Activity activity, int requestCode, IPermissionHandler callback) {
        permissionDelegate.handlePermissionResult(activity, requestCode, toCallback(callback));
    }

    @Override
    public boolean hasPermission(Permission permission) {
        // A null or unmapped permission reaches the delegate as null.
        return permissionDelegate.hasPermission(toInternalPermission(permission));
    }

    @Override
    public void requestPermission(Permission permission, Activity activity, IPermissionHandler callback) {
        permissionDelegate.requestPermission(toInternalPermission(permission), activity,toCallback(callback));
    }

    @Override
    public boolean wasAlreadyRequested(Permission permission) {
        return permissionDelegate.wasAlreadyRequested(toInternalPermission(permission));
    }

    /**
     * Wraps the handler in a lambda, so the delegate's callback only triggers updated() and passes
     * no other data.
     */
    private PermissionDelegate.PermissionCallback toCallback(IPermissionHandler handler) {
        if (handler == null) {
            return null;
        } else {
            return () -> handler.updated();
        }
    }

    /**
     * Maps each listed SDK constant to the PermissionType of the same name, for example LOCATION
     * to PermissionType.LOCATION.
     */
    private PermissionType toInternalPermission(Permission permission) {
        if (permission == null) return null;

        switch (permission) {
            case MINIMAL:
                return PermissionType.MINIMAL;
            case OBLIGATORY:
                return PermissionType.OBLIGATORY;
            case RECOMMENDED:
                return PermissionType.RECOMMENDED;
            case STORAGE:
                return PermissionType.STORAGE;
            case INTERNET:
                return PermissionType.INTERNET;
            case LOCATION:
                return PermissionType.LOCATION;
            case ALERT:
                return PermissionType.ALERT;
            case USAGE:
                return PermissionType.USAGE;
            case AUTOSTART:
                return PermissionType.AUTOSTART;
            case BATTERY:
                return PermissionType.BATTERY;
            // Any constant not listed above maps to null, and so does a null input, which is
            // checked first.
            default:
                return null;
        }
    }
}
