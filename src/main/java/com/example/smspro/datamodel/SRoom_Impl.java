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

import app.room.e_2;
import app.room.f0_2;
import app.room.o;

import w0.a_2;

import y0.b_2;
import y0.d_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SRoom_Impl extends SRoom {
  // volatile so the unsynchronized first check in getSmsDao sees a fully constructed DAO.
  public volatile SmsDao _smsDao;

  @Override
  public final d_2 e(e_2 configuration) {
    final f0_2 _openCallback = new f0_2(configuration, new DatabaseCallback(this, 5, 1), "249e581be43b71d1ebf6695b3c29bd6e", "b41024ed35530222ae79bfabec31dc81");
    final Context _context = configuration.b;
    // Fails at once rather than building a helper with no context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b_2 _sqliteConfig = new b_2(_context, configuration.c, _openCallback, false);
    return configuration.a.f(_sqliteConfig);
  }

  @Override
  public final o d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only sms_table is tracked. There are no shadow tables or views, so both maps stay empty.
    return new o(this, _shadowTablesMap, _viewTables, "sms_table");
  }

  @Override
  public final Map h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SmsDao needs no type converters.
    _typeConvertersMap.put(SmsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set g() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List f() {
    // There are no auto migrations or migration specs, so f() and g() return empty collections.
    List<a_2> _autoMigrations = Arrays.asList(new a_2[0]);
    return _autoMigrations;
  }

  @Override
  public SmsDao getSmsDao() {
    if (_smsDao != null) {
      return _smsDao;
    } else {
      // The re-check under the lock keeps two threads from each creating a separate SmsDao.
      synchronized(this) {
        if(_smsDao == null) {
          _smsDao = new SmsDao(this);
        }
        return _smsDao;
      }
    }
  }
}
