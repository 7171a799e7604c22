package migration;

import androidx.room.RoomDatabase;

/**
 * Holds the migrations from one schema version to another: Room's migration container.
 */
public class MigrationContainer extends RoomDatabase.MigrationContainer {}
