package app.room;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import app.sms.remote.SessionHelper;

/**
 * The callbacks of the SignalR hub's start: run() on success, accept() on error. Every kind behaves the same.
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
            // The hub can't be had: the session polls the server instead.
            SessionHelper.startPolling(throwable);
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
            SessionHelper.state.postValue("connected");
            SessionHelper.connectionMode.postValue(true);
            return;
         }
      }
   }
}
