/*
 * Holds one scheduled local notification (title, message, identifier, id hash, due time in UTC
 * milliseconds and a data string) and flattens it to and from a Parcel so it can travel as bytes
 * inside an intent. writeToParcel and the private Parcel constructor must handle the six fields in
 * the same order and with the same types, or the later fields are read from the wrong positions.
 */
package com.garbevel.nslocalnotifications;

import android.os.Parcel;
import android.os.Parcelable;

// Utility class which implements Parcelable interface
public class DelayedNotification implements Parcelable {
    /**
     * Required by Parcelable; createFromParcel reads from the parcel's current position, so
     * callers must rewind the parcel first.
     */
    public static final Creator<DelayedNotification> CREATOR
            = new Creator<DelayedNotification>() {
        public DelayedNotification createFromParcel(Parcel in) {
            return new DelayedNotification(in);
        }

        public DelayedNotification[] newArray(int size) {
            return new DelayedNotification[size];
        }
    };

    private DelayedNotification(Parcel in) {
        _title = in.readString();
        _message = in.readString();
        _identifier = in.readString();
        _notifIdHash = in.readInt();
        _utcInMillis = in.readLong();
        _data = in.readString();
    }

    DelayedNotification(String title,
                        String message,
                        String identifier,
                        int notifIdHash,
                        long utcInMillis,
                        String data) {
        _title = title;
        _message = message;
        _identifier = identifier;
        _notifIdHash = notifIdHash;
        _utcInMillis = utcInMillis;
        _data = data;
    }

    private String _title;
    private String _message;
    private String _identifier;
    /**
     * Used as the posted notification's id and as the request code of its tap PendingIntent.
     */
    private int _notifIdHash;
    /**
     * Due time in milliseconds since the epoch; it is also shown as the notification's timestamp.
     */
    private long _utcInMillis;
    private String _data;

    String title() { return _title; }

    String message() { return _message; }

    String identifier() { return _identifier; }

    int idHash() { return _notifIdHash; }

    long utcmillis() { return _utcInMillis; }

    String data() { return _data; }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_title);
        parcel.writeString(_message);
        parcel.writeString(_identifier);

        parcel.writeInt(_notifIdHash);
        parcel.writeLong(_utcInMillis);

        parcel.writeString(_data);
    }
}
