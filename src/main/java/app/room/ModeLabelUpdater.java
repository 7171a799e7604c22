package app.room;

import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import com.example.smspro.activities.MainActivity;
import com.hungthinhsoft.mysmspc.R;

import app.sms.SmsListSource;
import androidx.core.content.res.ResourcesCompat;

public final class ModeLabelUpdater implements androidx.lifecycle.Observer {
   public final Object activity;
   public final Object label;

   public ModeLabelUpdater(int index, Object activity, Object label) {
      this.activity = activity;
      this.label = label;
   }

   @Override
   public final void onChanged(Object x0) {
	   // Casts assume a MainActivity and a TextView were passed in.
	   MainActivity owner = (MainActivity)this.activity;
      TextView view = (TextView)this.label;
      // A null value fails Boolean.TRUE.equals, so it is shown as Polling.
      Boolean enabled = (Boolean)x0;
      SmsListSource source = MainActivity.serviceState;
      // A null label makes the update a no-op.
      if (view != null) {
         Resources res;
         if (Boolean.TRUE.equals(enabled)) {
            view.setText("Ch\u1ebf \u0111\u1ed9: SignalR");
            res = owner.getResources();
            int colorRes = R.color.mode_signalr;
            int color;
            // Below API 23, the Resources.getColor(int) overload is used instead of the helper.
            if (Build.VERSION.SDK_INT >= 23) {
               color = ResourcesCompat.getColor(res, colorRes, null);
            } else {
               color = res.getColor(colorRes);
            }

            view.setTextColor(color);
         } else {
            view.setText("Ch\u1ebf \u0111\u1ed9: Polling");
            res = owner.getResources();
            int id = R.color.mode_polling;
            int colorx;
            if (Build.VERSION.SDK_INT >= 23) {
               colorx = ResourcesCompat.getColor(res, id, null);
            } else {
               colorx = res.getColor(id);
            }

            view.setTextColor(colorx);
         }

      }
   }
}
