package sqlite;

/**
 * A program that writes: executeInsert returns the new row id, executeUpdateDelete the number of
 * rows changed.
 */
public interface SqlStatement extends SqlProgram {
    long executeInsert();

    int executeUpdateDelete();
}
