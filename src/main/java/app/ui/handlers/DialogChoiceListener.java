/*
 * Handles a choice dialog's button. With action 0 it dismisses the dialog, queues a
 * TransactionRunnable over the SMS list source's DAO on the shared Room executor, and resets the
 * service's success counter. Any other action only dismisses the dialog.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.sms.SmsListSource;
import app.sms.TransactionRunnable;

import com.example.smspro.activities.MainActivity;
import com.example.smspro.datamodel.SRoom;
import com.example.smspro.service.SendSmsService;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int action;

    public DialogChoiceListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
            {
                dialog.dismiss();
                SmsListSource source = MainActivity.smsListSource;

                SRoom.executor.execute(new TransactionRunnable(source.dao));

                // The counter is reset on the calling thread right after the work is queued, so it
                // can read zero before the queued database work has run.
                SendSmsService.successCount = 0;
            }
            break;
            default:
            {
                dialog.dismiss();
            }
            break;
        }
    }
}
