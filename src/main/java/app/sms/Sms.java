/*
 * Holds one outgoing message record, which is stored as a row of sms_table and passed between
 * components as a Parcelable. Numeric fields start at -1 to mark them as not yet assigned.
 * writeToParcel and the Parcel constructor must handle fields in the same order. Equality and
 * hashing use only message, number, SIM, subscription and sending time.
 */
package app.sms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class Sms implements Parcelable {

    /**
     * Stays 0 until it is filled from a database row.
     */
    public int id;

    public final String message;
    public final String toNumber;
    public int sim;
    public int subId;
    public long sendingTime;
    public int sentStatus;
    public int receivedStatus;
    public String errorInfo;

    public Sms(String message, String toNumber) {
        this.message = message;
        this.toNumber = toNumber;
        // The value -1 marks sim, subId, sendingTime and both statuses as unset until they are
        // assigned or loaded.
        this.sim = -1;
        this.subId = -1;
        this.sendingTime = -1;
        this.sentStatus = -1;
        this.receivedStatus = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order in only one
     * of the two scrambles the fields.
     */
    public Sms(Parcel in) {
        id = in.readInt();
        message = in.readString();
        toNumber = in.readString();
        sim = in.readInt();
        subId = in.readInt();
        sendingTime = in.readLong();
        sentStatus = in.readInt();
        receivedStatus = in.readInt();
        errorInfo = in.readString();
    }

    public static final Creator<Sms> CREATOR = new Creator<Sms>() {
        @Override
        public Sms createFromParcel(Parcel in) {
            return new Sms(in);
        }

        @Override
        public Sms[] newArray(int size) {
            return new Sms[size];
        }
    };

    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(message);
        parcel.writeString(toNumber);
        parcel.writeInt(sim);
        parcel.writeInt(subId);
        parcel.writeLong(sendingTime);
        parcel.writeInt(sentStatus);
        parcel.writeInt(receivedStatus);
        parcel.writeString(errorInfo);
    }

    @Override
    public final boolean equals(Object o) {
        // Ignores id, both statuses and errorInfo, so a stored row and a fresh Sms with the same
        // text, number, SIM, subscription and time compare equal.
        if (this == o) return true;
        if (!(o instanceof Sms)) return false;
        Sms sms = (Sms) o;
        return sim == sms.sim &&
                subId == sms.subId &&
                sendingTime == sms.sendingTime &&
                Objects.equals(message, sms.message) &&
                Objects.equals(toNumber, sms.toNumber);
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hash(message, toNumber, sim, subId, sendingTime);
    }

    @Override
    public final String toString() {
        return "Sms{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", toNumber='" + toNumber + '\'' +
                ", sim=" + sim +
                ", subID=" + subId +
                ", sendingTime=" + sendingTime +
                ", sentStatus=" + sentStatus +
                ", receiveStatus=" + receivedStatus +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
