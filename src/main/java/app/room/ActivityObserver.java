/*
 * Serves two screens with one callback object, and each method casts the stored owner to the
 * activity it expects. As an activity-result callback, it takes a barcode scan result, strips an
 * optional case-insensitive "mysmspc:" prefix, checks the digits@4-digits form, then fills the
 * login inputs and may submit the login. As a LiveData observer, it maps the sentStatus and
 * receivedStatus codes of an Sms to the status text and colour of the test-send screen. Calling a
 * method with the wrong kind of owner throws ClassCastException at the cast.
 */
package app.room;

import com.example.smspro.activities.LoginActivity;
import com.example.smspro.activities.SendSmsTestActivity;
import com.hungthinhsoft.mysmspc.R;

import com.journeyapps.barcodescanner.ScanIntentResult;
import androidx.core.content.ContextCompat;
import app.sms.Sms;

public final class ActivityObserver implements androidx.activity.result.ActivityResultCallback, androidx.lifecycle.Observer {
   public final Object owner;

   public ActivityObserver(Object owner) {
      this.owner = owner;
   }

   @Override
   public final void onActivityResult(Object argument) {
	   // onActivityResult is valid only when owner is a LoginActivity, and onChanged only when it
	   // is a SendSmsTestActivity.
	   LoginActivity owner = (LoginActivity)this.owner;
      ScanIntentResult result = (ScanIntentResult)argument;
      // Null contents, as when the scan is cancelled, leave the screen untouched.
      if (result.getContents() != null) {
         String content = result.getContents().trim();
         // The prefix check ignores case, so " MySmsPc: 123@4567 " is trimmed, stripped to "
         // 123@4567" and trimmed again to "123@4567".
         if (content.regionMatches(true, 0, "mysmspc:", 0, "mysmspc:".length())) {
            content = content.substring("mysmspc:".length()).trim();
         }

         // expected form: <digits>@<4 digits>
         if (!content.matches("\\d{1,10}@\\d{4}")) {
            // Inputs keep their old values on a bad scan; only the error text changes, shown in
            // red.
            owner.errorText.setText("M\u00e3 QR kh\u00f4ng ph\u1ea3i m\u00e3 k\u1ebft n\u1ed1i c\u1ee7a SMS Pro");
            owner.errorText.setTextColor(ContextCompat.getColor(owner, android.R.color.holo_red_dark));
         } else {
            // The regex guarantees exactly one '@', so sepIndex is never -1.
            int sepIndex = content.indexOf('@');
            // For "123@4567" the customer code field gets "123" and the code field gets the whole
            // "123@4567".
            owner.customerCodeInput.setText(content.substring(0, sepIndex));
            owner.codeInput.setText(content);
            // Clears earlier validation errors so the scanned values are not shown as invalid.
            owner.customerCodeInput.setError(null);
            owner.codeInput.setError(null);
            // The login is submitted automatically only while the button is enabled; otherwise the
            // user must press it.
            if (owner.loginButton.isEnabled()) {
               owner.onClick(owner.loginButton);
            }
         }

      }
   }

   @Override
   public final void onChanged(Object argument) {
	   SendSmsTestActivity owner = (SendSmsTestActivity)this.owner;
      Sms sms = (Sms)argument;
      // A null Sms leaves the status text as it is.
      if (sms != null) {
         // A 2 in either field takes the red branch with errorInfo, even when the other field is
         // 1; for example sent=1 and received=2 shows the error.
         if (sms.sentStatus != 2 && sms.receivedStatus != 2) {
            // receivedStatus 1 is checked before sentStatus, so sent=1 and received=1 shows the
            // receipt text.
            if (sms.receivedStatus == 1) {
               owner.statusText.setText("\u0110\u00e3 g\u1eedi th\u00e0nh c\u00f4ng");
               owner.statusText.setTextColor(ContextCompat.getColor(owner, R.color.primary_brand));
            } else if (sms.sentStatus == 1) {
               owner.statusText.setText("\u0110\u00e3 g\u1eedi");
               owner.statusText.setTextColor(ContextCompat.getColor(owner, R.color.primary_brand));
            } else if (sms.sentStatus == 0) {
               // This branch keeps the previous text colour, and any other combination, such as
               // sent=3 with received=0, changes nothing.
               owner.statusText.setText("\u0110ang g\u1eedi");
            }
         } else {
            owner.statusText.setText("G\u1eedi b\u1ecb l\u1ed7i (" + sms.errorInfo + ")");
            owner.statusText.setTextColor(ContextCompat.getColor(owner, android.R.color.holo_red_dark));
         }

      }
   }
}
