/*
 * Exposes the list of sms rows to the UI as an AndroidViewModel, so the LiveData outlives
 * configuration changes. messages is the same object as listSource.smsList.
 */
package app.sms;

import android.app.Application;

import androidx.lifecycle.LiveData;

public final class SmsViewModel extends androidx.lifecycle.AndroidViewModel {

    public final SmsListSource listSource;
    public final LiveData messages;

    public SmsViewModel(Application application) {
        super(application);
        listSource = new SmsListSource(application);
        messages = listSource.smsList;
    }

}
