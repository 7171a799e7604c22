package app.ui.handlers;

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

/**
 * One listener class serves several screens. `action` picks the branch and also fixes what `owner`
 * must be, so a mismatched pair fails with ClassCastException on click.
 */
public final class ButtonClickHandler implements View.OnClickListener {

    public final int action;
    public final AppCompatActivity owner;

    public ButtonClickHandler(AppCompatActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        AppCompatActivity owner = this.owner;

        // Actions 0 and 1 expect a LoginActivity owner. Every other value expects a MainActivity.
        switch (action) {
            case 0:
            {
                LoginActivity owner_ = (LoginActivity) owner;
                LoginController component = owner_.appComponent;
                ActivityEvent task = new ActivityEvent(component, "LoginActivity", 1);
                component.executor.execute(task);
                owner_.finish();
            }
            break;
            case 1:
            {
                LoginActivity owner_ = (LoginActivity) owner;
                ScanOptions scanOptions;
                scanOptions = new ScanOptions();
                // Limits the scanner to QR codes only.
                scanOptions.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"));
                scanOptions.setPrompt("Đưa camera vào mã QR trên SMS Pro (Cài đặt mySMS → Thêm điện thoại)");
                scanOptions.setBeepEnabled(true);
                scanOptions.setOrientationLocked(false);

                // If launching the scanner throws, the failure is shown in errorText and the
                // screen stays open.
                try {
                    owner_.permissionLauncher.launch(scanOptions);
                }
                catch (Exception e) {
                    owner_.errorText.setText("Không mở được camera để quét QR");
                    owner_.errorText.setTextColor(ContextCompat.getColor(owner_, android.R.color.holo_red_dark));
                }
            }
            break;
            default:
            {
                MainActivity owner_ = (MainActivity) owner;
                DialogBuilder dialogBuilder;
                int proceed = 1;
                LiveData<Boolean> runningState;
                Log.d("ABC", "1");
                runningState = SendSmsService.runningState;

                // A null state means the value was never set, and it counts as stopped, so the
                // first tap starts the service. Only a true value takes the stop branch.
                if ((runningState.getValue() == null) || runningState.getValue().equals(false)) {
                    Log.d("ABC", "2");// neu khong tra ve null thi moi goi den getvalue de lay gia tri

                    // The checks run in order: permissions, SIM, internet, then connection. The
                    // service starts only if all of them pass. Only the missing connection shows a
                    // dialog from here.
                    if (owner_.hasPermissions(true)) {
                        Log.d("ABC", "3");
                        if (owner_.hasSim()) {
                            Log.d("ABC", "4");
                            if (owner_.hasInternet()) {
                                Log.d("ABC", "5");
                                if (!AppSettings.isConnectEnabled(owner_)) {
                                    dialogBuilder = new DialogBuilder(owner_);
                                    dialogBuilder.params.title = "Chưa kết nối đến phần mềm";
                                    dialogBuilder.setPositiveButton("Kết nối", new DialogActionListener(1, owner_));
                                    dialogBuilder.create().show();
                                    // Blocks the start below while the connect dialog is showing.
                                    proceed = 0;
                                }
                                if (proceed != 0) {
                                    Log.d("ABC", "6 start");
                                    // The battery optimization check exists only from API 23.
                                    // While the app is not exempt, this tap opens the exemption
                                    // request and returns without starting, so the user has to tap
                                    // again.
                                    if (Build.VERSION.SDK_INT >= 23)// lien quan den battory optimix
                                    {
                                        PowerManager powerManager;
                                        powerManager = ((PowerManager) owner_.getSystemService("power"));
                                        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(owner_.getPackageName())) {
                                            SettingsActivity.requestIgnoreBatteryOptimizations(owner_);
                                            return;
                                        }
                                    }
                                    AppSettings.setServiceStopped(owner_, false);
                                    SendSmsService.start(owner_);
                                }
                            }
                        }
                    }
                } else {
                    AppSettings.setServiceStopped(owner_, true);
                    SendSmsService.stopSmsService(owner_);
                }
            }
        }
    }
}
