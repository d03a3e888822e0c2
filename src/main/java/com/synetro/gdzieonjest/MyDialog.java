/*
 * Shows a dialog that starts non-cancelable, with no title. Its text gives the payWallDuration
 * from remote config in seconds, and its button logs an event and calls ActivityMap's ad-removal
 * handler. closed turns true only when the dialog is cancelled, which becomes possible after
 * allowClose. allowClose must come after showDialog, because dialog is null before it.
 */
package com.synetro.gdzieonjest;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synetro.gdzieonjest.activities.ActivityMap;

public class MyDialog {
    Dialog dialog;
    boolean closed = false;

    public void showDialog(Activity activity) {
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.my_dialog_layout);

        long payWallDuration = Firebase.getConfigLong("payWallDuration");

        TextView text = dialog.findViewById(R.id.text);
        // The message embeds the wait time as a number of seconds.
        text.setText("Ten komunikat możesz zamknąć po " + payWallDuration + " sekundach");

        // Set only by cancellation, not by the button, so closed() stays false after a button tap.
        dialog.setOnCancelListener(d -> closed = true);

        Button dialogButton = dialog.findViewById(R.id.dialogButton);
        dialogButton.setOnClickListener(v -> {
            Firebase.event("payWallClick");
            ActivityMap.instance.adRemoveClicked(null);
        });

        dialog.show();
    }

    public boolean closed() {
        return closed;
    }

    public void allowClose() {
        dialog.setCancelable(true);
    }
}
