package app.room;

import android.util.Log;

/**
 * The query callback of QueryInterceptorStatement: reports the statement that is run, kind 1 an
 * insert and 0 an update or delete, with the arguments bound to it so far.
 */
public final class StatementCallbackTask implements Runnable {
    public final QueryInterceptorStatement statement;
    public final int kind;

    public StatementCallbackTask(QueryInterceptorStatement statement, int kind) {
        this.statement = statement;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Log.d("SmsQuery", (kind == 1 ? "insert " : "update/delete ") + statement.bindArgs);
    }
}
