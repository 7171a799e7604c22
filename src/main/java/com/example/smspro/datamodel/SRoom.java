package com.example.smspro.datamodel;

import android.content.Context;

import app.sms.SmsDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.room.b0_2;
import app.room.c0_2;

public abstract class SRoom extends c0_2 {

    public abstract SmsDao getSmsDao();

    /**
     * A single thread runs submitted tasks one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static SRoom instance;

    /**
     * Double-checked locking. Only the first call builds the database, and its context is used
     * only then. Later calls return the same instance.
     */
    public static SRoom getInstance(final Context context) {
        if (instance == null) {
            synchronized (SRoom.class) {
                if (instance == null) {
                    b0_2 builder = new b0_2(context, SRoom.class, "smsdb.sqlite");
                    // Builder options set before the database is built
                    builder.i = false;
                    builder.j = true;
                    instance = (SRoom) builder.b();
                }
            }
        }
        return instance;
    }
}
