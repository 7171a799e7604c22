/*
 * Keeps the main screen's status text and toggle button in step with a Boolean service state. True
 * shows the running text and colour with a stop icon, and false shows the stopped text and colour
 * with a start icon.
 */
package app.ui.handlers;

import android.os.Build;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import androidx.core.content.res.ResourcesCompat;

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
        // A null value leaves the text and icon unchanged, whereas ButtonClickHandler treats null
        // as stopped.
        if (state != null) {
            if (state) {
                statusText.setText(mainActivity.getString(R.string.serviceRunning));
                // On API 23 and later the colour is resolved through ResourcesCompat with no
                // theme, while older versions use Resources.getColor(int).
                if (Build.VERSION.SDK_INT >= 23) {
                    statusText.setTextColor(ResourcesCompat.getColor(mainActivity.getResources(), R.color.servicerunning, null));
                } else {
                    statusText.setTextColor(mainActivity.getResources().getColor(R.color.servicerunning));
                }
                // The drawable is loaded with a null theme, so no theme is applied when it is
                // resolved.
                toggleButton.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_stop_service_48, null));
            } else {
                statusText.setText(mainActivity.getString(R.string.serviceStopped));
                if (Build.VERSION.SDK_INT >= 23) {
                    statusText.setTextColor(ResourcesCompat.getColor(mainActivity.getResources(), R.color.servicestopped, null));
                } else {
                    statusText.setTextColor(mainActivity.getResources().getColor(R.color.servicestopped));
                }
                toggleButton.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_start_service_48, null));
            }
        }
    }
}
