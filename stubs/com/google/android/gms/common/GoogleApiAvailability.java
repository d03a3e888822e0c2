// Stand-in for Google Play services' GoogleApiAvailability (play-services-base asks the Play services app, which
// is not here): Play services count as present, so every check answers ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No status here needs resolving, so there is no dialog (null, as for SUCCESS). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Null for any errorCode; the SDK returns a dialog for user-resolvable codes.
        return null;
    }
}
