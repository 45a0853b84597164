/*
 * Shows one dialog in its own activity, so a message can appear over other apps and over the lock
 * screen. A caller starts a subclass through startActivity. onCreate sets the window flags, and
 * onResume asks the subclass for its dialog once and shows it. Dismissing that dialog finishes the
 * activity through onDismiss, and onStop closes a dialog that is still open while the activity is
 * finishing.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AlertActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
    /**
     * Set on the first onResume, so later resumes (for example after the screen goes off and on)
     * do not build a second dialog.
     */
    private boolean shown = false;
    private AlertDialog dialog;

    protected abstract AlertDialog createDialog();

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the caller's context need not be an activity, and
     * Android requires this flag when an activity is started from any other kind of context.
     */
    public static void startActivity(Context context, Class destClass, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, destClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            dialog = createDialog();
            if (dialog != null) {
                dialog.show();
                // The buttons are looked up only after show(), when the dialog has built its
                // views.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.setOnDismissListener(this);
            }
        }
    }

    @Override
    protected void onStop() {
        if (isFinishing() && dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }
}
