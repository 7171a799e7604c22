package sqlite;

import java.io.Closeable;

/**
 * A compiled SQL program whose placeholders are bound by 1-based index.
 */
public interface SqlProgram extends Closeable {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
