/*
 * Applies a login response to the login screen. A non-empty "Token" in the response's JSON object
 * counts as success: the customer ID, activation code and token are saved to the private "login"
 * preferences, a session is started, and a success message is shown. Any other outcome shows an
 * error in red and re-enables the login button so the user can retry.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import app.sms.remote.SessionHelper;

import com.example.smspro.activities.LoginActivity;
import com.hungthinhsoft.mysmspc.R;

import mysms.ApiResponse;

import org.json.JSONObject;

public final class LoginResultRunnable implements Runnable {

    public final ApiResponse response;
    public final String customerId;
    public final String activationCode;
    public final LoginActivity loginActivity;

    public LoginResultRunnable(LoginActivity loginActivity, ApiResponse response,
                               String customerId, String activationCode) {
        this.loginActivity = loginActivity;
        this.response = response;
        this.customerId = customerId;
        this.activationCode = activationCode;
    }

    @Override
    public final void run() {
        // If the screen is already closing, the method does nothing, so a late response neither
        // stores data nor touches the UI.
        if (loginActivity.isFinishing()) return;

        String token = null;
        if (response != null && response.ok && response.data instanceof JSONObject) {
            // optString with a null fallback gives null when "Token" is absent, and an empty token
            // is also treated as failure below.
            token = ((JSONObject) response.data).optString("Token", null);
        }

        if (token != null && !token.isEmpty()) {
            SharedPreferences.Editor editor = loginActivity.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
            editor.putString("makh", customerId);
            editor.putString("code", activationCode);
            editor.putString("device_token", token);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
            SessionHelper.startSession(loginActivity);
            loginActivity.errorText.setText("Kết nối thành công");
            loginActivity.errorText.setTextColor(ContextCompat.getColor(loginActivity, R.color.primary_brand));
        } else {
            String errorMessage;
            // A null response gets a fixed connection-error text, and code -1 puts that text
            // before the response message. Any other code shows the response message as is,
            // including an ok response that lacks a token.
            if (response == null) errorMessage = "Lỗi kết nối";
            else if (response.code == -1) errorMessage = "Lỗi kết nối: " + response.message;
            else errorMessage = response.message;
            loginActivity.errorText.setText(errorMessage);
            loginActivity.errorText.setTextColor(ContextCompat.getColor(loginActivity, android.R.color.holo_red_dark));
            loginActivity.loginButton.setEnabled(true);
        }
    }
}
