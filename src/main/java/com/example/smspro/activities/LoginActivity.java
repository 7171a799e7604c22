/*
 * Login screen that collects a customer code and a connection code, prefilled from DeviceInfo, and
 * starts a LoginRunnable on a new thread once both pass validation. onCreate also queues the
 * LoginController's StartTask on its executor and wires the cancel and scan-QR buttons through
 * ButtonClickHandler. A scan result comes back through scanLauncher and ActivityObserver. Each
 * login click overwrites the saved code fields with the trimmed input.
 */
package com.example.smspro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.compat.SubscriptionHelper;
import app.contract.ResultContract;
import app.controller.LoginController;
import app.controller.StartTask;
import app.room.ActivityObserver;
import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.CodeFocusListener;
import app.ui.handlers.LoginRunnable;

import com.hungthinhsoft.mysmspc.R;

import mysms.DeviceInfo;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    public LoginController loginController;
    public DeviceInfo savedCredentials;
    public EditText customerCodeInput;
    public EditText codeInput;
    public String savedCustomerCode;
    public String savedCode;
    public Button loginButton, cancelButton;
    public TextView errorText;

    /**
     * Registered in the constructor because activity result launchers must be registered before
     * the activity is started.
     */
    public final ActivityResultLauncher scanLauncher;

    public LoginActivity() {
        ResultContract contract = new ResultContract(3);
        ActivityObserver activityObserver = new ActivityObserver(this);
        scanLauncher = registerForActivityResult(contract, activityObserver);
    }

    /**
     * The checks run in order and stop at the first failure, each setting an error on its field:
     * empty customer code, empty code, a code not matching digits@four digits, then a code not
     * starting with the customer code plus @. For customer 12, the code 123@4567 passes the format
     * but fails the prefix check because it does not start with 12@. The code 12@4567 passes,
     * disables the login button, shows cancel and starts the login thread.
     */
    @Override
    public void onClick(View v) {

        savedCustomerCode = customerCodeInput.getText().toString().trim();
        savedCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(savedCustomerCode)) {
            customerCodeInput.setError("Nhập");
        }
        else if (TextUtils.isEmpty(savedCode)) {
            codeInput.setError("Nhập");
        }
        else if (!savedCode.matches("\\d+@\\d{4}")) {
            codeInput.setError("Định dạng MãKH@1234");
        }
        else if (savedCode.startsWith(savedCustomerCode + "@")) {
            loginButton.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            errorText.setText("Đang kết nối ...");
            new Thread(new LoginRunnable(this, savedCustomerCode, savedCode)).start();
        }
        else {
            codeInput.setError("Không khớp");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginController = LoginController.getInstance(this);
        StartTask startTask = new StartTask(loginController);
        loginController.executor.execute(startTask);
        // Reads MainActivity.smsListSource, which is assigned in MainActivity.onCreate.
        savedCredentials = new DeviceInfo(this, new SubscriptionHelper(this, MainActivity.smsListSource));
        savedCustomerCode = savedCredentials.customerCode;
        savedCode = savedCredentials.code;
        setTitle("Kết nối phần mềm");

        customerCodeInput = findViewById(R.id.edtMaKHLogin);
        codeInput = findViewById(R.id.edtCodeLogin);
        errorText = findViewById(R.id.tvErrorLogin);
        loginButton = findViewById(R.id.btnLogin);
        cancelButton = findViewById(R.id.btnCancelLogin);
        cancelButton.setOnClickListener(new ButtonClickHandler(this, 0));
        loginButton.setOnClickListener(this);
        findViewById(R.id.btnScanQR).setOnClickListener(new ButtonClickHandler(this, 1));
        customerCodeInput.setText(savedCustomerCode);
        codeInput.setText(savedCode);
        codeInput.setOnFocusChangeListener(new CodeFocusListener(this));
    }


    public void huongDanKetNoi(View v) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/guide.html")));
    }

    public static final int DEFAULT_MODE = 0;
}
