/*
 * Pre-fills the code field when it gains focus: if the customer-code field has text and the code
 * field is empty, the code becomes that text followed by '@'.
 */
package app.ui.handlers;

import android.view.View;

import com.example.smspro.activities.LoginActivity;

public final class CodeFocusListener implements View.OnFocusChangeListener {

    public final LoginActivity loginActivity;

    public CodeFocusListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        LoginActivity owner_ = loginActivity;

        if (hasFocus) {
            if (!owner_.customerCodeInput.getText().toString().isEmpty() && owner_.codeInput.getText().toString().isEmpty()) {
                owner_.codeInput.setText(owner_.customerCodeInput.getText().toString() + "@");
                // The cursor goes just after the '@'. For example, customer code "AB12" gives
                // "AB12@" with the selection at 5.
                owner_.codeInput.setSelection(owner_.customerCodeInput.getText().toString().length() + 1);
            }
        }
    }
}
