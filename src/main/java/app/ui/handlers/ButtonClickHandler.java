/*
 * Dispatches clicks on the login and main screens to one of three behaviours, chosen by an action
 * code fixed at construction. Action 0 queues a login event on the login controller's executor and
 * closes the login screen, action 1 opens a QR-code scanner, and any other value toggles the
 * SMS-sending service. The owner is cast to the activity type that each action expects, so pairing
 * an action with the wrong activity fails with ClassCastException when clicked. Before starting
 * the service, the toggle checks permissions, SIM, internet, the connect setting and battery
 * optimization in that order, and stops at the first check that fails.
 */
package app.ui.handlers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.example.smspro.activities.LoginActivity;
import com.example.smspro.activities.MainActivity;
import com.example.smspro.activities.SettingsActivity;
import com.example.smspro.service.SendSmsService;

import androidx.appcompat.app.AppCompatActivity;

import app.compat.DialogBuilder;
import app.controller.LoginController;

import mysms.AppSettings;

import app.events.ActivityEvent;

import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Arrays;

public final class ButtonClickHandler implements View.OnClickListener {

    /**
     * 0 means login event, 1 means QR scan, and anything else means service toggle; the code is
     * fixed for the listener's lifetime.
     */
    public final int action;
    public final AppCompatActivity owner;

    public ButtonClickHandler(AppCompatActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
            {
                LoginActivity activity = (LoginActivity) owner;
                LoginController controller = activity.loginController;
                // The task is handed to the executor before finish(), so it is submitted while the
                // activity is still alive, and finish() does not wait for it to run.
                ActivityEvent task = new ActivityEvent(controller, "LoginActivity", 1);
                controller.executor.execute(task);
                activity.finish();
            }
            break;
            case 1:
            {
                LoginActivity activity = (LoginActivity) owner;
                ScanOptions scanOptions = new ScanOptions();
                // The scanner accepts QR codes only.
                scanOptions.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"));
                scanOptions.setPrompt("Đưa camera vào mã QR trên SMS Pro (Cài đặt mySMS → Thêm điện thoại)");
                scanOptions.setBeepEnabled(true);
                scanOptions.setOrientationLocked(false);

                // If the launcher throws, the failure is shown in red in the login screen's error
                // text instead of propagating out of the click.
                try {
                    activity.scanLauncher.launch(scanOptions);
                }
                catch (Exception e) {
                    activity.errorText.setText("Không mở được camera để quét QR");
                    activity.errorText.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_red_dark));
                }
            }
            break;
            default:
            {
                MainActivity activity = (MainActivity) owner;
                DialogBuilder dialogBuilder;
                // Stays 1 to go on to start the service, and is set to 0 when the connect dialog
                // is shown instead.
                int proceed = 1;
                Log.d("ABC", "1");
                LiveData<Boolean> runningState = SendSmsService.runningState;

                // A null value means the service has not reported a state, and it is treated as
                // stopped, so the click starts the service; only an explicit true stops it.
                if ((runningState.getValue() == null) || runningState.getValue().equals(false)) {
                    Log.d("ABC", "2");// neu khong tra ve null thi moi goi den getvalue de lay gia tri

                    if (activity.hasPermissions(true)) {
                        Log.d("ABC", "3");
                        if (activity.hasSim()) {
                            Log.d("ABC", "4");
                            if (activity.hasInternet()) {
                                Log.d("ABC", "5");
                                // When connecting is disabled, the dialog's button opens the login
                                // screen through DialogActionListener action 1, and the service is
                                // not started on this click.
                                if (!AppSettings.isConnectEnabled(activity)) {
                                    dialogBuilder = new DialogBuilder(activity);
                                    dialogBuilder.params.title = "Chưa kết nối đến phần mềm";
                                    dialogBuilder.setPositiveButton("Kết nối", new DialogActionListener(1, activity));
                                    dialogBuilder.create().show();
                                    proceed = 0;
                                }
                                if (proceed != 0) {
                                    Log.d("ABC", "6 start");
                                    if (Build.VERSION.SDK_INT >= 23)// lien quan den battory optimix
                                    {
                                        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                                        // If the app is not exempt from battery optimizations, the
                                        // user is sent to request the exemption and the method
                                        // returns without starting, so another click is needed
                                        // afterwards. A null PowerManager skips this check.
                                        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                                            SettingsActivity.requestIgnoreBatteryOptimizations(activity);
                                            return;
                                        }
                                    }
                                    // The persisted stopped flag is cleared before the service
                                    // starts.
                                    AppSettings.setServiceStopped(activity, false);
                                    SendSmsService.start(activity);
                                }
                            }
                        }
                    }
                } else {
                    // The stopped flag is recorded before the service is told to stop.
                    AppSettings.setServiceStopped(activity, true);
                    SendSmsService.stopSmsService(activity);
                }
            }
        }
    }
}
