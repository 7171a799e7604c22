/*
 * Abstract dispatcher that is also Closeable; class loading fails if the inherited KEY is null.
 */
package app.dispatch;

import java.io.Closeable;
import java.util.Objects;

public abstract class CloseableDispatcher extends BaseDispatcher implements Closeable {
    static {
        Objects.requireNonNull(KEY, "baseKey");
    }
}
