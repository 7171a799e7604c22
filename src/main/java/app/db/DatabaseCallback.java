/*
 * Defines sms_table as nine columns with id as its autoincrement key. Room uses createAllTables
 * for a new file, dropAllTables for a destructive migration, onPreMigrate before a migration, and
 * onValidateSchema to compare the file with the expected shape. onCreate and onOpen pass their
 * event to the database's registered callbacks in list order, and onOpen hands the file to the
 * database before doing so.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.example.smspro.datamodel.SRoom_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Room's open-helper delegate for sms_table: creates and drops the table, checks its schema and
 * tells the database and its callbacks when the file is created or opened.
 */
public final class DatabaseCallback extends RoomOpenHelper.Delegate {
  /**
   * Supplies the callback list and the opened hook.
   */
  public final SRoom_Impl database;

  public DatabaseCallback(SRoom_Impl database, int version) {
    // Room keeps this version and compares it with the file's to decide whether to migrate.
    super(version);
    this.database = database;
  }

  @Override
  public final void createAllTables(SupportSQLiteDatabase _db) {
    // The NOT NULL integer columns match the notNull flags in onValidateSchema; message, phone and
    // error may hold NULL.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `sms_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `phone` TEXT, `sim` INTEGER NOT NULL, `subId` INTEGER NOT NULL, `sendingTime` INTEGER NOT NULL, `sentStatus` INTEGER NOT NULL, `receivedStatus` INTEGER NOT NULL, `error` TEXT)");
    // Room reads this single row, id 42, on open to check that the file matches the schema.
    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // The same identity hash that SRoom_Impl gives RoomOpenHelper.
    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '249e581be43b71d1ebf6695b3c29bd6e')");
  }

  @Override
  public final void dropAllTables(SupportSQLiteDatabase _db) {
    _db.execSQL("DROP TABLE IF EXISTS `sms_table`");
    // callbacks() can be null, in which case the loop is skipped; otherwise each callback learns
    // that the data was wiped.
    List<RoomDatabase.Callback> callbacks = database.callbacks();
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onDestructiveMigration(_db);
      }
    }
  }

  @Override
  public final void onCreate(SupportSQLiteDatabase _db) {
    // As in dropAllTables, a null list skips the loop.
    List<RoomDatabase.Callback> callbacks = database.callbacks();
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onCreate(_db);
      }
    }
  }

  @Override
  public final void onOpen(SupportSQLiteDatabase _db) {
    // The database takes the opened file and starts tracking sms_table changes for live lists.
    database.opened(_db);
    List<RoomDatabase.Callback> callbacks = database.callbacks();
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onOpen(_db);
      }
    }
  }

  @Override
  public final void onPreMigrate(SupportSQLiteDatabase _db) {
    // Drops Room's FTS sync triggers, if there are any, before the migration runs.
    DBUtil.dropFtsSyncTriggers(_db);
  }

  @Override
  public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
    // Each Column gives its name, type, not-null flag and primary-key position; only id has
    // position 1, so id alone is the key.
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(9);
    _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("sim", new TableInfo.Column("sim", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("sendingTime", new TableInfo.Column("sendingTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("sentStatus", new TableInfo.Column("sentStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("receivedStatus", new TableInfo.Column("receivedStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // The table is expected to have no foreign keys and no indices.
    final TableInfo _expected = new TableInfo("sms_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, "sms_table");
    // A difference in any column's type, nullability or key position, such as error declared NOT
    // NULL, fails the check.
    if (!_expected.equals(_existing)) {
      // The message names the table and its entity and prints both shapes, so a mismatch shows the
      // columns that differ.
      return new RoomOpenHelper.ValidationResult(false, "sms_table(app.sms.Sms).\n Expected:\n" + _expected + "\n Found:\n" + _existing);
    }
    // A match carries no message.
    return new RoomOpenHelper.ValidationResult(true, null);
  }
}
