package app.ui.handlers;

import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.x_2;

import com.example.smspro.activities.LoginActivity;
import com.example.smspro.activities.MainActivity;
import com.example.smspro.activities.SettingsActivity;
import com.example.smspro.service.SendSmsService;

import e.i_2;
import e.m_2;
import e.q_2;

import g1.k_2;

import mysms.AppSettings;

import p1.a_2;

import w.c_2;

import z3.s_2;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One listener class serves several screens. `action` picks the branch and also fixes what `owner`
 * must be, so a mismatched pair fails with ClassCastException on click.
 */
public final class ButtonClickHandler implements View.OnClickListener {

    public final int action;
    public final q_2 owner;

    public ButtonClickHandler(q_2 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        q_2 owner = this.owner;

        // Actions 0 and 1 expect a LoginActivity owner. Every other value expects a MainActivity.
        switch (action) {
            case 0:
            {
                LoginActivity owner_ = (LoginActivity) owner;
                k_2 component = owner_.appComponent;
                a_2 task = new a_2(component, "LoginActivity", 1);
                component.D.i(task);
                owner_.finish();
            }
            break;
            case 1:
            {
                LoginActivity owner_ = (LoginActivity) owner;
                s_2 scanOptions;
                scanOptions = new s_2();
                // Limits the scanner to QR codes only.
                scanOptions.b = Arrays.asList("QR_CODE");
                HashMap extras = scanOptions.a;
                extras.put("PROMPT_MESSAGE", "Đưa camera vào mã QR trên SMS Pro (Cài đặt mySMS → Thêm điện thoại)");
                extras.put("BEEP_ENABLED", Boolean.TRUE);
                extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);

                // If launching the scanner throws, the failure is shown in errorText and the
                // screen stays open.
                try {
                    owner_.permissionLauncher.d0(scanOptions);
                }
                catch (Exception e) {
                    owner_.errorText.setText("Không mở được camera để quét QR");
                    owner_.errorText.setTextColor(c_2.b(owner_, android.R.color.holo_red_dark));
                }
            }
            break;
            default:
            {
                MainActivity owner_ = (MainActivity) owner;
                m_2 dialogBuilder;
                int proceed = 1;
                x_2 runningState;
                Log.d("ABC", "1");
                runningState = SendSmsService.runningState;

                // A null state means the value was never set, and it counts as stopped, so the
                // first tap starts the service. Only a true value takes the stop branch.
                if ((runningState.d() == null) || runningState.d().equals(false)) {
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
                                    dialogBuilder = new m_2(owner_);
                                    ((i_2) dialogBuilder.i).f = "Chưa kết nối đến phần mềm";
                                    dialogBuilder.d("Kết nối", new DialogActionListener(1, owner_));
                                    dialogBuilder.a().show();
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
