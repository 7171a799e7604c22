package app.ui.handlers;

import android.content.DialogInterface;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import capture.CaptureManager;

/**
 * Runs when the dialog is cancelled rather than answered. Action 0 expects a MainActivity, and any
 * other value expects the capture screen's CaptureManager.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int action;
    public final Object target;

    public DialogCancelListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (action) {
            case 0:
            {
                MainActivity activity = (MainActivity) target;
                dialog.dismiss();
                // Cancelling the permission dialog gives the same snackbar as a denied request.
                activity.showSnackbar(0, activity.getString(R.string.notPermissionToast));
            }
            break;
            default:
            {
                CaptureManager captureManager = (CaptureManager) target;
                captureManager.activity.finish();
            }
        }
    }
}
