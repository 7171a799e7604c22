package app.ui.handlers;

import app.sms.Sms;

/**
 * A test SMS that SendSmsTestRunnable removes from the history.
 */
public final class SendSmsTestTask {

    public final Sms sms;

    public SendSmsTestTask(Sms sms) {
        this.sms = sms;
    }
}
