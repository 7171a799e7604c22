/*
 * Declares the Room database whose only DAO is SmsDao, opened from smsdb.sqlite as one
 * process-wide instance through getInstance.
 */
package com.example.smspro.datamodel;

import android.content.Context;

import app.sms.SmsDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class SRoom extends RoomDatabase {

    public abstract SmsDao getSmsDao();

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static volatile SRoom instance;

    public static SRoom getInstance(final Context context) {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // inner check keeps two threads from both building a database.
        if (instance == null) {
            synchronized (SRoom.class) {
                if (instance == null) {
                    RoomDatabase.Builder<SRoom> builder = Room.databaseBuilder(context, SRoom.class, "smsdb.sqlite");
                    // Builder options set before the database is built
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();
                }
            }
        }
        return instance;
    }
}
