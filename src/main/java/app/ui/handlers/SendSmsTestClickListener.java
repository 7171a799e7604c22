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
        int action = this.action;
        SendSmsTestActivity owner_ = activity;

        switch (action) {
            case 0: {
                TextView emptyField;
                // The phone number is checked first, so only the first empty field gets the error.
                // Whitespace-only input counts as empty after trimming.
                if (TextUtils.isEmpty(owner_.phoneNumberEdit.getText().toString().trim())) {
                    emptyField = owner_.phoneNumberEdit;
                } else if (TextUtils.isEmpty(owner_.messageEdit.getText().toString().trim())) {
                    emptyField = owner_.messageEdit;
                } else {
                    // Inputs are locked before the worker thread starts, so values cannot change
                    // mid-send. The cancel button becomes available.
                    owner_.sendButton.setEnabled(false);
                    owner_.phoneNumberEdit.setEnabled(false);
                    owner_.messageEdit.setEnabled(false);
                    owner_.simSpinner.setEnabled(false);
                    owner_.cancelButton.setVisibility(View.VISIBLE);
                    // The activity itself is the Runnable and runs on a new thread.
                    new Thread(owner_).start();
                    owner_.messageHistory.observe(owner_, new ActivityObserver(owner_));
                    break;
                }
                emptyField.setError("Nhập");
                break;
            }
            // Any other action closes the screen.
            default: {
                owner_.finish();
            }
        }
    }
}
