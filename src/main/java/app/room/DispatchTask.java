package app.room;

import functions.Action;
import functions.Consumer;
import app.sms.remote.SessionHelper;

/**
 * Both entry points read SessionHelper.state and return. Every kind behaves the same.
 */
public final class DispatchTask implements Consumer, Action {
   public final int kind;

   public DispatchTask(int kind) {
      this.kind = kind;
   }

   @Override
   public final void accept(Object o) {
      switch (kind) {
         default: {
            // Throws ClassCastException if o is not a Throwable.
            Throwable throwable = (Throwable) o;
            androidx.lifecycle.z_2 state = SessionHelper.state;
            return;
         }
      }
   }

   @Override
   public final void run() {
      switch (kind) {
         case 7:
            // fall through
         default: {
            androidx.lifecycle.z_2 state = SessionHelper.state;
            return;
         }
      }
   }
}
