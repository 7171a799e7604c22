/*
 * Serves the main screen in two roles: it receives the permission-request result and observes the
 * recipient list.
 */
package app.ui.handlers;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.adapters.RecipientListAdapter;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import java.util.List;
import java.util.Map;

public final class MainPermissionCallback implements ActivityResultCallback, Observer {

    public final MainActivity mainActivity;

    public MainPermissionCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        Map<String, Boolean> grantResults = (Map<String, Boolean>) result;
        // If any requested permission was denied, a snackbar reports it and nothing else happens.
        // An empty result map counts as all granted.
        if (grantResults.containsValue(false)) {
            mainActivity.showSnackbar(0, mainActivity.getString(R.string.notPermissionToast));
            return;
        }
        Intent intent = mainActivity.getIntent();
        // Once everything is granted, the activity restarts itself with its own intent so that it
        // is rebuilt with the permissions in place.
        mainActivity.finish();
        mainActivity.startActivity(intent);
    }

    @Override
    public final void onChanged(Object newValue) {
        List recipients = (List) newValue;
        RecipientListAdapter adapter = mainActivity.messageAdapter;
        // The adapter's list is replaced whole and fully redrawn, with no diffing.
        adapter.items = recipients;
        adapter.notifyDataSetChanged();
    }
}
