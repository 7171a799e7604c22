package app.ui.handlers;

import app.controller.LoginController;

import com.example.smspro.activities.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import mysms.ApiResponse;
import mysms.AppSettings;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts the login to the server off the main thread, then applies the response on the main thread.
 * The call is filed under the login screen, so its cancel stops it.
 */
public final class LoginRunnable implements Runnable {

    public final LoginActivity loginActivity;
    public final String customerId;
    public final String activationCode;

    public LoginRunnable(LoginActivity loginActivity, String customerId, String activationCode) {
        this.loginActivity = loginActivity;
        this.customerId = customerId;
        this.activationCode = activationCode;
    }

    @Override
    public final void run() {
        Map<String, String> fields = new HashMap<>();
        fields.put("makh", customerId);
        fields.put("code", activationCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(fields).toString());
        Request request = new Request.Builder().url(AppSettings.serverUrl(loginActivity) + "/api/login")
                .post(body).build();
        ApiResponse response = ApiResponse.execute(
                LoginController.getInstance(loginActivity).newCall("LoginActivity", request));
        loginActivity.runOnUiThread(new LoginResultRunnable(loginActivity, response, customerId, activationCode));
    }
}
