/*
 * Immutable bundle of the settings used to open the Room database: context, file name, open-helper
 * factory, migrations, callbacks, executors, version and the migration flags. The constructor
 * fixes multi-instance invalidation to false and both migration exemption lists to empty.
 * isMigrationRequired reads only the stored flags and ignores the version lists.
 */
package app.room;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.room.RoomDatabase.MigrationContainer;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DatabaseConfiguration {
   public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;

   public final Context context;

   public final String name;

   public final List callbacks;

   public final boolean allowMainThreadQueries;

   public final boolean multiInstanceInvalidation;
   public final boolean allowDowngradeMigration;

   public final boolean migrationRequired;

   public final int version;

   public final List migrationsNotRequiredFrom;

   public final List migrationsNotRequiredTo;

   public final Executor queryExecutor;

   public final Executor transactionExecutor;

   public final MigrationContainer migrationContainer;

   public DatabaseConfiguration(
      Context context,
      String name,
      SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
      MigrationContainer migrationContainer,
      ArrayList callbacks,
      boolean allowMainThreadQueries,
      int version,
      Executor queryExecutor,
      Executor transactionExecutor, boolean migrationRequired, boolean allowDowngradeMigration) {
      this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
      this.context = context;
      this.name = name;
      this.migrationContainer = migrationContainer;
      // Keeps the caller's list reference rather than a copy, so later changes to that list show
      // here.
      this.callbacks = callbacks;
      this.allowMainThreadQueries = allowMainThreadQueries;
      this.version = version;
      this.queryExecutor = queryExecutor;
      this.transactionExecutor = transactionExecutor;
      this.multiInstanceInvalidation = false;
      this.migrationRequired = migrationRequired;
      this.allowDowngradeMigration = allowDowngradeMigration;
      // Empty lists mean no version is exempt from needing a migration.
      this.migrationsNotRequiredFrom = Collections.emptyList();
      this.migrationsNotRequiredTo = Collections.emptyList();
   }

   /**
    * Returns false for a downgrade when downgrade migration is allowed, otherwise whether
    * migration is required.
    */
   public final boolean isMigrationRequired(int fromVersion, int toVersion) {
      // With downgrades allowed, 5 to 3 returns false; 3 to 5 and 4 to 4 both return
      // migrationRequired.
      if (fromVersion > toVersion && this.allowDowngradeMigration) {
         return false;
      }
      return this.migrationRequired;
   }
}
