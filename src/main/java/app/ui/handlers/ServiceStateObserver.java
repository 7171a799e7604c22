package app.ui.handlers;

import android.os.Build;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * Mirrors the service running state onto the status text and the toggle button icon.
 */
public final class ServiceStateObserver implements Observer {

    public final MainActivity mainActivity;
    public final TextView statusText;
    public final ImageButton toggleButton;

    public ServiceStateObserver(MainActivity mainActivity, TextView statusText, ImageButton toggleButton) {
        this.mainActivity = mainActivity;
        this.statusText = statusText;
        this.toggleButton = toggleButton;
    }

    @Override
    public final void onChanged(Object newValue) {
        Boolean state = (Boolean) newValue;
        MainActivity owner_ = mainActivity;
        // A null value leaves both views unchanged, while the click handler treats null as
        // stopped.
        if (state != null) {
            MainActivity activity;
            TextView statusView;
            statusView = statusText;
            if (state ? true : false) {
                statusView.setText(owner_.getString(R.string.serviceRunning));
                // Below API 23 the colour comes from the Resources.getColor overload that takes no
                // theme.
                if (Build.VERSION.SDK_INT >= 23) {
                    statusView.setTextColor(ResourcesCompat.getColor(owner_.getResources(), R.color.servicerunning, null));
                } else {
                    statusView.setTextColor(owner_.getResources().getColor(R.color.servicerunning));
                }
                activity = owner_;
                // getDrawable with a theme argument exists only from API 21, and it is called here
                // without a version check.
                toggleButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_stop_service_48, null));
            } else {
                statusView.setText(owner_.getString(R.string.serviceStopped));
                if (Build.VERSION.SDK_INT >= 23) {
                    statusView.setTextColor(ResourcesCompat.getColor(owner_.getResources(), R.color.servicestopped, null));
                } else {
                    statusView.setTextColor(owner_.getResources().getColor(R.color.servicestopped));
                }
                activity = owner_;
                toggleButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_start_service_48, null));
            }
        }
    }
}
