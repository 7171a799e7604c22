/*
 * Observes a Boolean mode flag and restyles a label to match. True selects one text and the
 * mode_signalr colour. False or null selects the other text and the mode_polling colour. On API 23
 * and later the colour is resolved through ResourcesCompat with no theme, and on older versions
 * through Resources.getColor. When the label is null, updates do nothing.
 */
package app.room;

import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import androidx.core.content.res.ResourcesCompat;

public final class ModeLabelUpdater implements androidx.lifecycle.Observer {
   public final MainActivity activity;
   public final TextView label;

   public ModeLabelUpdater(MainActivity activity, TextView label) {
      this.activity = activity;
      this.label = label;
   }

   @Override
   public final void onChanged(Object value) {
      Boolean enabled = (Boolean)value;
      if (label != null) {
         Resources res;
         // Boolean.TRUE.equals counts a null value as false, so null takes the polling branch.
         if (Boolean.TRUE.equals(enabled)) {
            label.setText("Ch\u1ebf \u0111\u1ed9: SignalR");
            res = activity.getResources();
            int colorRes = R.color.mode_signalr;
            int color;
            // This version check repeats in both branches; both compute the colour the same way.
            if (Build.VERSION.SDK_INT >= 23) {
               color = ResourcesCompat.getColor(res, colorRes, null);
            } else {
               color = res.getColor(colorRes);
            }

            label.setTextColor(color);
         } else {
            label.setText("Ch\u1ebf \u0111\u1ed9: Polling");
            res = activity.getResources();
            int colorRes = R.color.mode_polling;
            int color;
            if (Build.VERSION.SDK_INT >= 23) {
               color = ResourcesCompat.getColor(res, colorRes, null);
            } else {
               color = res.getColor(colorRes);
            }

            label.setTextColor(color);
         }

      }
   }
}
