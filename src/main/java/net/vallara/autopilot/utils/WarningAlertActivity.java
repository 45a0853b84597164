/*
 * Shows a warning message in an alert activity. start puts the text into the intent under
 * "warning_message", and createDialog reads it back into a titled dialog with a single OK button.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class WarningAlertActivity extends AlertActivity {
    public static void start(final Context context, final String warningMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("warning_message", warningMessage);
        startActivity(context, WarningAlertActivity.class, bundle);
    }

    @Override
    protected AlertDialog createDialog() {
        String message = getIntent().getStringExtra("warning_message");
        // The OK button has no listener, so pressing it just dismisses the dialog, and
        // AlertActivity then finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(WarningAlertActivity.this).setMessage(message).setTitle("Autopilot Warning")
                .setNegativeButton("OK", null).create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
