package sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The factory that opens the database file: androidx.sqlite's open-helper factory.
 */
public interface OpenHelperFactory extends SupportSQLiteOpenHelper.Factory {}
