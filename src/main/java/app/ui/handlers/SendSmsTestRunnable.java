/*
 * Deletes the SMS record held by the given SendSmsTestTask from the send-test screen's shared
 * database, on whichever thread runs it. Both action values perform the same deletion.
 */
package app.ui.handlers;

import com.example.smspro.activities.SendSmsTestActivity;

public final class SendSmsTestRunnable implements Runnable {

    public final int action;
    public final SendSmsTestTask runner;

    public SendSmsTestRunnable(SendSmsTestTask runner, int action) {
        this.action = action;
        this.runner = runner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                SendSmsTestActivity.database.getSmsDao().delete(runner.sms);
            }
            break;
            default: {
                SendSmsTestActivity.database.getSmsDao().delete(runner.sms);
            }
            break;
        }
    }
}
