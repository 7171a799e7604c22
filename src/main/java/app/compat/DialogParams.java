package app.compat;

import android.content.DialogInterface;

/**
 * Texts and listeners that DialogBuilder applies when it creates the dialog.
 */
public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
}
