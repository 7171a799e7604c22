package app.sms;

import android.app.Application;

import app.room.RoomTrackingLiveData;

/**
 * Each view model builds its own SmsListSource and exposes that source's live list.
 */
public final class SmsViewModel extends androidx.lifecycle.a_2 {

    public final SmsListSource repository;
    public final RoomTrackingLiveData smsList;

    public SmsViewModel(Application application) {
        repository = new SmsListSource(application);
        smsList = repository.smsList;
    }

}
