/*
 * Collects dialog texts and listeners in params and copies only the non-null ones onto the builder
 * in create, so params set at any time before create take effect.
 */
package app.compat;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An AlertDialog.Builder whose params are set as fields and applied on create.
 */
public final class DialogBuilder extends AlertDialog.Builder {
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        if (params.title != null) setTitle(params.title);
        if (params.message != null) setMessage(params.message);
        if (params.negativeText != null) setNegativeButton(params.negativeText, params.negativeListener);
        if (params.cancelListener != null) setOnCancelListener(params.cancelListener);
        // Params changed after this call do not reach the dialog already built.
        return super.create();
    }
}
