package app.room;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room's shared statement for one entity. bind fills the statement's placeholders from the entity
 * that the dao writes.
 */
public abstract class SharedSQLiteStatement extends androidx.room.SharedSQLiteStatement {

    public SharedSQLiteStatement(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(SupportSQLiteStatement statement, Object entity);
}
