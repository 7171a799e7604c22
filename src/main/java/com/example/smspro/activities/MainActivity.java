/*
 * Main screen of the SMS app: it lists the send history from SmsViewModel, shows the sending
 * service state and the connection mode, and offers menu entries for test sending, login, history
 * deletion, logs, contact and settings. onCreate builds the required-permission list, asks for
 * missing permissions, applies one-time defaults and starts an update check. When permissions, a
 * SIM and internet are all present, it also starts the LoginController, records the SIM set, and
 * opens the remote session and SendSmsService. onResume repeats the session and service start, and
 * hasSim and hasInternet post a snackbar when they fail, as hasPermissions does on request.
 */
package com.example.smspro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.AccessibilityTimeouts;
import app.adapters.RecipientListAdapter;
import androidx.appcompat.app.AppCompatDelegate;
import app.compat.DialogBuilder;
import app.compat.DialogParams;
import app.compat.SubscriptionHelper;
import app.contract.ResultContract;
import app.controller.StartTask;
import app.controller.LoginController;
import app.events.ActivityEvent;
import app.prefs.PreferenceNames;
import app.room.ModeLabelUpdater;
import app.sms.SmsListSource;
import app.sms.SmsViewModel;
import app.sms.remote.SessionHelper;
import app.snackbar.BarCallback;
import app.snackbar.BarManager;
import app.snackbar.BarRecord;
import app.snackbar.MessageBar;
import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.DialogActionListener;
import app.ui.handlers.DialogCancelListener;
import app.ui.handlers.DialogChoiceListener;
import app.ui.handlers.MainPermissionCallback;
import app.ui.handlers.ServiceStateObserver;

import com.example.smspro.service.SendSmsService;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.hungthinhsoft.mysmspc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mysms.AppSettings;
import mysms.UpdateChecker;

public class MainActivity extends AppCompatActivity {
    public RecipientListAdapter messageAdapter;
    public SmsViewModel viewModel;
    public LoginController loginController;
    public ConnectivityManager connectivityManager;
    /**
     * Static so LoginActivity can read it; reassigned from the view model on each onCreate.
     */
    public static SmsListSource smsListSource;
    public final ActivityResultLauncher permissionLauncher;
    /**
     * Built by the first onCreate in the process and shared by every instance; hasPermissions
     * walks it in insertion order.
     */
    public static ArrayList requiredPermissions;

    /**
     * Registers the permission request, which must happen before the screen is created.
     */
    public MainActivity() {
        ResultContract contract = new ResultContract(0);
        MainPermissionCallback callback = new MainPermissionCallback(this);
        this.permissionLauncher = registerForActivityResult(contract, callback);

    }

    /**
     * Stops at the first permission not granted, so at most one snackbar is shown;
     * requiredPermissions must already have been built by onCreate, since the list is used
     * directly.
     */
    public final boolean hasPermissions(boolean showMessage) {
        Iterator it = requiredPermissions.iterator();
        while (it.hasNext()) {
            if (ContextCompat.checkSelfPermission(this, (String) it.next()) != PackageManager.PERMISSION_GRANTED) {
                if (showMessage) {
                    showSnackbar(0, "Chưa cấp quyền");
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        // Forces the light theme for the whole app, not only this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (requiredPermissions == null) {
            requiredPermissions = new ArrayList();
            requiredPermissions.add("android.permission.SEND_SMS");
            requiredPermissions.add("android.permission.READ_PHONE_STATE");
            requiredPermissions.add("android.permission.ACCESS_NETWORK_STATE");
            requiredPermissions.add("android.permission.INTERNET");
            requiredPermissions.add("android.permission.WAKE_LOCK");
            // Extra entries depend on the running API level: on API 30 the list ends with
            // FOREGROUND_SERVICE for six entries, and on API 33 POST_NOTIFICATIONS makes seven.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 28) {
                requiredPermissions.add("android.permission.FOREGROUND_SERVICE");
            }
            if (sdk >= 33) {
                requiredPermissions.add("android.permission.POST_NOTIFICATIONS");
            }
        }
        // This check is silent because the dialog explains the need instead of a snackbar; when
        // everything is already granted, the battery optimization exemption is requested.
        if (!hasPermissions(false)) {
            DialogBuilder dialog = new DialogBuilder(this);
            String title = getResources().getString(R.string.requirePermissionTitle);
            dialog.params.title = title;
            dialog.params.message = "Ứng dụng cần quyền để gửi tin nhắn và kết nối đến phần mềm SMS Pro trên máy tính";
            DialogActionListener dialogActionListener = new DialogActionListener(0, this);
            dialog.setPositiveButton("Cấp quyền", dialogActionListener);
            DialogCancelListener dialogCancelListener = new DialogCancelListener(0, this);
            DialogParams params = dialog.params;
            params.cancelListener = dialogCancelListener;
            dialog.create().show();
        } else {
            SettingsActivity.requestIgnoreBatteryOptimizations(this);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        messageAdapter = new RecipientListAdapter(this);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        viewModel = new ViewModelProvider(this).get(SmsViewModel.class);
        // The message list is observed through MainPermissionCallback, the same class passed to
        // the permission launcher.
        viewModel.messages.observe(this, new MainPermissionCallback(this));
        // Published for LoginActivity, which reads it when building its DeviceInfo.
        smsListSource = viewModel.listSource;
        TextView statusText = findViewById(R.id.tvServiceStatus);
        SendSmsService.runningState.observe(this, new ServiceStateObserver(this, statusText, findViewById(R.id.btnServiceStartStop)));
        TextView modeText = findViewById(R.id.tvConnectionMode);
        SessionHelper.connectionMode.observe(this, new ModeLabelUpdater(this, modeText));
        findViewById(R.id.btnServiceStartStop).setOnClickListener(new ButtonClickHandler(this, 2));
        String defaultName = PreferenceNames.getDefaultName(this);
        // A flag in its own preferences file lets loadDefaults run only on the first launch; the
        // flag is written after loading, so later launches skip it.
        SharedPreferences sharedPreferences = getSharedPreferences("_has_set_default_values", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("_has_set_default_values", false)) {
            PreferenceNames preference = new PreferenceNames(this);
            preference.fileName = defaultName;
            preference.fileMode = MODE_PRIVATE;
            preference.editor = null;
            preference.loadDefaults(this);
            sharedPreferences.edit().putBoolean("_has_set_default_values", true).apply();
        }
        // The version label in the layout wins over the fixed text, which is only used when the
        // layout has no such view.
        TextView version = findViewById(R.id.tvAppVersion);
        String versionName = "Phiên bản : 2.1.0";
        if (version != null) {
            versionName = version.getText().toString();
        }

        new Thread(new UpdateChecker(versionName, this)).start();

        // The checks short-circuit from left to right: a missing permission shows no snackbar and
        // skips the SIM and internet checks, and a missing SIM shows its message without checking
        // the network.
        if (hasPermissions(false) && hasSim() && hasInternet()) {
            // As in LoginActivity, this queues StartTask on the shared controller's executor; the
            // null check avoids a second start when the field is already set.
            if (loginController == null) {
                loginController = LoginController.getInstance(this);
                StartTask startTask = new StartTask(loginController);
                loginController.executor.execute(startTask);
            }
            // The SIM set description is stored under SIMINFO on the first run, and later
            // overwritten whenever the current description differs from the stored one, with a
            // debug log entry on change.
            List lastSimList = SubscriptionHelper.getSubscriptionManager(this).getActiveSubscriptionInfoList();
            if (getSharedPreferences("LASTSIMINFO", MODE_PRIVATE).getString("SIMINFO", null) == null) {
                String simInfo = AppSettings.describeSims(lastSimList);
                SharedPreferences.Editor editor = getSharedPreferences("LASTSIMINFO", MODE_PRIVATE).edit();
                editor.putString("SIMINFO", simInfo);
                editor.apply();
            } else {
                String lastSimInfo = AppSettings.describeSims(lastSimList);
                String savedSimInfo = getSharedPreferences("LASTSIMINFO", MODE_PRIVATE).getString("SIMINFO", null);
                if (savedSimInfo == null || !savedSimInfo.equals(lastSimInfo)) {
                    SharedPreferences.Editor editor = getSharedPreferences("LASTSIMINFO", MODE_PRIVATE).edit();
                    editor.putString("SIMINFO", lastSimInfo);
                    editor.apply();
                    Log.d("ABC", "Sim đã cập nhật");
                }
            }
            if (AppSettings.isConnectEnabled(this)) {
                SessionHelper.connect(this);
                showSnackbar(-1, "Đang kết nối SMS Pro...");
                // The service starts only when the user has not stopped it, it is not already
                // running, and permissions and a SIM are present; hasSim may post its own snackbar
                // here.
                if (!AppSettings.isServiceStopped(this) && !SendSmsService.isRunning() && hasPermissions(false) && hasSim()) {
                    SendSmsService.start(this);
                }
            }
        }
    }

    /**
     * Posts an ActivityEvent for this screen to the controller's executor before teardown; nothing
     * is sent when onCreate never created a controller.
     */
    @Override
    public final void onDestroy() {
        LoginController controller = this.loginController;
        if (controller != null) {
            ActivityEvent activityEvent = new ActivityEvent(controller, "MainActivity", 1);
            controller.executor.execute(activityEvent);
        }
        super.onDestroy();
    }

    /**
     * Test sending and the connect entry run their checks with visible messages. When a check
     * fails, control falls into the else chain, finds no matching entry and returns the superclass
     * result. For example, tapping test SMS without a SIM shows the SIM snackbar and then returns
     * super.onOptionsItemSelected.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.testSmsMenu && hasPermissions(true) && hasSim()) {
            intent = new Intent(this, SendSmsTestActivity.class);
        } else {
            if (itemId != R.id.ketNoiMenu || !hasPermissions(true) || !hasInternet()) {
                // Deletion asks for confirmation only when the history has entries; an empty list
                // gets a snackbar and a missing list shows nothing, yet every case reports the
                // item as handled.
                if (itemId == R.id.deleteList) {
                    LiveData liveData = viewModel.messages;
                    if (!(liveData == null || liveData.getValue() == null)) {
                        if (((List) viewModel.messages.getValue()).size() > 0) {
                            DialogBuilder dialog = new DialogBuilder(this);
                            dialog.params.title = "Xóa lịch sử gửi tin nhắn";
                            dialog.params.message = "Xóa vĩnh viễn, không thể khôi phục. Xác nhận?";
                            DialogChoiceListener deleteListener = new DialogChoiceListener(0);
                            dialog.setPositiveButton("Xóa", deleteListener);
                            DialogChoiceListener keepListener = new DialogChoiceListener(1);
                            DialogParams params = dialog.params;
                            params.negativeText = "Không";
                            params.negativeListener = keepListener;
                            dialog.create().show();
                        } else {
                            showSnackbar(-1, "Danh sách trống");
                        }
                    }
                    return true;
                } else if (itemId == R.id.viewLogMenu) {
                    AppSettings.showLog(this);
                    return true;
                } else if (itemId == R.id.contact) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example"));
                } else if (itemId != R.id.settings) {
                    return super.onOptionsItemSelected(menuItem);
                } else {
                    intent = new Intent(this, SettingsActivity.class);
                }
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
        }
        startActivity(intent);
        return true;
    }

    /**
     * Any exception counts as no SIM, including a null subscription list, which throws on size();
     * both paths show the same snackbar.
     */
    public final boolean hasSim() {
        try {
            if (SubscriptionHelper.getSubscriptionManager(this).getActiveSubscriptionInfoList().size() == 0) {
                showSnackbar(0, "Chưa gắn sim");
                return false;
            }
            return true;
        } catch (Exception e) {
            showSnackbar(0, "Chưa gắn sim");
            Log.d("ABC", e.toString());
            return false;
        }
    }

    public final boolean hasInternet() {
        // From API 23 the active network must report both internet and validated. Older versions
        // use NetworkInfo.isConnected instead. The manager is cached after the first lookup.
        if (Build.VERSION.SDK_INT >= 23) {
            if (connectivityManager == null) {
                connectivityManager = ContextCompat.getSystemService(this, ConnectivityManager.class);
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return true;
                }
            }
        } else {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // Before API 23, a network that exists but is not connected returns false straight
            // away, without the snackbar shown by the other failure paths.
            if (!(connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null)) {
                return connectivityManager.getActiveNetworkInfo().isConnected();
            }
        }
        showSnackbar(0, "Chưa kết nối Internet ");
        return false;
    }

    /**
     * Builds and queues a bar message on this screen; duration goes to the bar and, unless it is
     * -2, is adjusted by the accessibility timeout from API 29.
     */
    public final void showSnackbar(int duration, String message) {
        View view = findViewById(R.id.coordinator);
        ViewGroup parentGroup = null;
        // Walk up to the nearest CoordinatorLayout, or the content frame, to host the bar
        do {
            if (view instanceof CoordinatorLayout) {
                parentGroup = (ViewGroup) view;
                break;
            }
            // A FrameLayout other than the content frame is kept as a fallback while the walk
            // continues upward, so an outer CoordinatorLayout or the content frame still wins.
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                parentGroup = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        // Also reached when the coordinator view is not in this layout, since the walk then starts
        // from null.
        if (parentGroup == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Context context = parentGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray array = context.obtainStyledAttributes(MessageBar.ATTRS);
        // When both attributes from MessageBar.ATTRS resolve to resources,
        // mtrl_layout_snackbar_include is inflated; otherwise design_layout_snackbar_include is
        // used.
        int buttonStyleId = array.getResourceId(0, -1);
        int textStyleId = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(
                buttonStyleId != -1 && textStyleId != -1 ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include,
                parentGroup, false);
        MessageBar snackbar = new MessageBar(context, parentGroup, layout, layout);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(message);
        snackbar.duration = duration;
        BarManager manager = BarManager.getInstance();
        int barDuration = snackbar.duration;
        int timeout = -2;
        if (barDuration != -2) {
            timeout = Build.VERSION.SDK_INT >= 29 ? AccessibilityTimeouts.recommendedTimeout(snackbar.accessibilityManager, barDuration) : barDuration;
        }
        BarCallback barCallback = snackbar.callback;
        // Under the manager lock, a bar already current for this callback just gets its new
        // duration and a restarted timeout. Otherwise the record is queued as next, reusing an
        // existing next record for the same callback.
        synchronized (manager.lock) {
            if (manager.isCurrent(barCallback)) {
                BarRecord current = manager.current;
                current.duration = timeout;
                manager.handler.removeCallbacksAndMessages(current);
                manager.scheduleTimeout(manager.current);
            } else {
                BarRecord next = manager.next;
                if (next != null && barCallback != null && next.callbackRef.get() == barCallback) {
                    manager.next.duration = timeout;
                } else {
                    manager.next = new BarRecord(timeout, barCallback);
                }
                BarRecord current = manager.current;
                // The next bar is shown at once only when nothing is current or cancel(current, 4)
                // returns false; otherwise current is left in place.
                if (current == null || !manager.cancel(current, 4)) {
                    manager.current = null;
                    manager.showNext();
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs after onCreate on every return to the screen, including the first launch, so
     * SessionHelper.connect is reached in both; unlike onCreate, it does not check internet before
     * connecting.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (AppSettings.isConnectEnabled(this)) {
            SessionHelper.connect(this);
            if (!AppSettings.isServiceStopped(this) && !SendSmsService.isRunning() && hasPermissions(false) && hasSim()) {
                SendSmsService.start(this);
            }
        }
    }
}
