/*
 * Concrete SRoom that Room instantiates. It builds the SQLite open helper and tracks changes to
 * sms_table. It reports no type converters or auto migrations, empties the table on request, and
 * lazily creates one SmsDao per database.
 */
package com.example.smspro.datamodel;

import android.content.Context;

import app.db.DatabaseCallback;
import app.sms.SmsDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SRoom_Impl extends SRoom {
  public volatile SmsDao _smsDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two hash strings are schema identity hashes that RoomOpenHelper compares with those
    // stored in an existing database file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new DatabaseCallback(this, 5), "249e581be43b71d1ebf6695b3c29bd6e", "b41024ed35530222ae79bfabec31dc81");
    final Context _context = configuration.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // sms_table is the only observed table, and the empty maps mean there are no shadow or view
    // tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sms_table");
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SmsDao maps to an empty list, so it needs no type converters.
    _typeConvertersMap.put(SmsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List getAutoMigrations(Map autoMigrationSpecs) {
    // There are no auto migrations or migration specs, so both return empty collections.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public final void clearAllTables() {
    // assertNotMainThread throws on the main thread, so callers must clear tables from a
    // background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sms_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs. VACUUM runs only when no outer
      // transaction is open, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // DatabaseCallback, Room's open-helper delegate, reaches the database's callbacks and its
  // opened file through these two.
  public final List<Callback> callbacks() {
    return mCallbacks;
  }

  public final void opened(SupportSQLiteDatabase _db) {
    // Stores the opened database and sets up the invalidation tracker on it.
    mDatabase = _db;
    internalInitInvalidationTracker(_db);
  }

  @Override
  public SmsDao getSmsDao() {
    // Built once: the volatile field is read without locking, and the check inside synchronized
    // keeps two threads from each creating a DAO.
    if (_smsDao != null) {
      return _smsDao;
    } else {
      synchronized(this) {
        if(_smsDao == null) {
          _smsDao = new SmsDao(this);
        }
        return _smsDao;
      }
    }
  }
}
