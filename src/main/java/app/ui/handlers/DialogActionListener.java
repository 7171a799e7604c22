/*
 * Handles a dialog's button press with one of three outcomes chosen by an action code. Action 0
 * requests the main screen's required permissions, action 1 opens the login screen, and other
 * values close the capture screen's activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.smspro.activities.LoginActivity;
import com.example.smspro.activities.MainActivity;

import capture.CaptureManager;

/**
 * Action 0 and 1 expect a MainActivity target. Any other value expects the capture screen's CaptureManager.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;

    public DialogActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                dialog.dismiss();
                // The permission list is copied into a String array for the launcher, and the
                // results come back through the launcher's callback, not here.
                activity.permissionLauncher.launch(MainActivity.requiredPermissions.toArray(new String[0]));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                dialog.dismiss();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
            }
            default: {
                // Unlike actions 0 and 1, this branch does not dismiss the dialog before finishing
                // the capture activity.
                CaptureManager captureManager = (CaptureManager) target;
                captureManager.activity.finish();
            }
        }
    }
}
