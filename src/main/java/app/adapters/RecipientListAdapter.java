/*
 * Binds Sms records, set from outside through items, to rows inflated from item_sms. Each row
 * shows the number, the text, and one status line built from the SIM slot, the send time and the
 * state that describeState picks.
 */
package app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sms.Sms;

import com.hungthinhsoft.mysmspc.R;

import java.util.List;

/**
 * The history of sent SMS: number, text, and SIM, time and state of each.
 */
public final class RecipientListAdapter extends RecyclerView.Adapter<RecipientListAdapter.Holder> {
    public final LayoutInflater inflater;
    /**
     * A raw list whose elements are cast to Sms on bind; null counts as empty in getItemCount, so
     * no row is bound then.
     */
    public List items;

    public RecipientListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new Holder(inflater.inflate(R.layout.item_sms, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        Sms sms = (Sms) items.get(position);
        holder.phone.setText(sms.toNumber);
        holder.message.setText(sms.message);
        // sim is counted from 0, so sim 1 shows as "SIM 2"; the time uses the 24-hour clock, then
        // day/month/year.
        holder.status.setText("SIM " + (sms.sim + 1) + " - " + DateFormat.format("HH:mm dd/MM/yyyy", sms.sendingTime)
                + " - " + describeState(sms));
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A failure on either side wins; then delivered, sent, sending.
     */
    public static String describeState(Sms sms) {
        // Status 2 on either side is a failure and is checked first, so it shows even when the
        // other side reports 1.
        if (sms.sentStatus == 2 || sms.receivedStatus == 2) {
            return "Gửi bị lỗi (" + sms.errorInfo + ")";
        }
        if (sms.receivedStatus == 1) {
            return "Đã gửi thành công";
        }
        if (sms.sentStatus == 1) {
            return "Đã gửi";
        }
        // With no failure or receipt, sentStatus 0 reads as sending; any other value gives an
        // empty state.
        return sms.sentStatus == 0 ? "Đang gửi" : "";
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView phone;
        public final TextView message;
        public final TextView status;

        public Holder(View itemView) {
            super(itemView);
            phone = itemView.findViewById(R.id.tvSmsPhone);
            message = itemView.findViewById(R.id.tvSmsMessage);
            status = itemView.findViewById(R.id.tvSmsStatus);
        }
    }
}
