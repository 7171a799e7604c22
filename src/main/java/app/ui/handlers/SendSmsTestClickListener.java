/*
 * Handles the send-test screen's buttons. Action 0 validates the inputs and starts a test send,
 * and any other action closes the screen.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.room.ActivityObserver;

import com.example.smspro.activities.SendSmsTestActivity;

public final class SendSmsTestClickListener implements View.OnClickListener {

    public final int action;
    public final SendSmsTestActivity activity;

    public SendSmsTestClickListener(SendSmsTestActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                TextView emptyField;
                // The phone number is checked before the message, so only the first field that is
                // empty after trimming gets the error. For example, if both are empty, only the
                // phone field is marked.
                if (TextUtils.isEmpty(activity.phoneNumberEdit.getText().toString().trim())) {
                    emptyField = activity.phoneNumberEdit;
                } else if (TextUtils.isEmpty(activity.messageEdit.getText().toString().trim())) {
                    emptyField = activity.messageEdit;
                } else {
                    // The inputs are disabled and the cancel button is shown before the send
                    // starts. The activity itself is the Runnable run on the new thread, and the
                    // message history is observed within the activity's lifecycle.
                    activity.sendButton.setEnabled(false);
                    activity.phoneNumberEdit.setEnabled(false);
                    activity.messageEdit.setEnabled(false);
                    activity.simSpinner.setEnabled(false);
                    activity.cancelButton.setVisibility(View.VISIBLE);
                    new Thread(activity).start();
                    activity.messageHistory.observe(activity, new ActivityObserver(activity));
                    break;
                }
                emptyField.setError("Nhập");
                break;
            }
            default: {
                activity.finish();
            }
        }
    }
}
