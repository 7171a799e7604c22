/*
 * Wraps a SqlStatement and forwards every bind and execute to it. Bound values are also recorded
 * in a list by 0-based position. Before each insert or update/delete runs on the delegate, a
 * StatementCallbackTask is queued on the executor with kind 1 or 0. The sql constructor argument
 * is not stored.
 */
package app.room;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import sqlite.SqlStatement;

public final class QueryInterceptorStatement implements SqlStatement {
   /**
    * Holds the values bound so far, indexed from 0, with nulls in positions that were never bound.
    */
   public final ArrayList bindArgs = new ArrayList();
   public final SqlStatement delegate;
   public final Executor executor;

   public QueryInterceptorStatement(SqlStatement delegate, String sql, Executor executor) {
      this.delegate = delegate;
      this.executor = executor;
   }

   @Override
   public final void bindBlob(int index, byte[] value) {
      this.storeArgument(index, value);
      this.delegate.bindBlob(index, value);
   }

   @Override
   public final void bindNull(int index) {
      this.storeArgument(index, null);
      this.delegate.bindNull(index);
   }

   @Override
   public final long executeInsert() {
      StatementCallbackTask task = new StatementCallbackTask(this, 1);
      this.executor.execute(task);
      // The delegate's result is returned unchanged after the task has been handed to the
      // executor.
      return this.delegate.executeInsert();
   }

   @Override
   public final void close() throws IOException {
      this.delegate.close();
   }

   public final void storeArgument(int index, Object value) {
      // Bind indexes start at 1, so bindString(3, "a") on an empty list adds three nulls and sets
      // position 2. Index 0 gives -1 and set throws IndexOutOfBoundsException.
      int signedIndex = index - 1;
      if (signedIndex >= this.bindArgs.size()) {
         for(int i = this.bindArgs.size(); i <= signedIndex; ++i) {
            this.bindArgs.add(null);
         }
      }

      this.bindArgs.set(signedIndex, value);
   }

   @Override
   public final void bindString(int index, String value) {
      this.storeArgument(index, value);
      this.delegate.bindString(index, value);
   }

   @Override
   public final void bindLong(int index, long value) {
      this.storeArgument(index, value);
      this.delegate.bindLong(index, value);
   }

   @Override
   public final int executeUpdateDelete() {
      StatementCallbackTask task = new StatementCallbackTask(this, 0);
      this.executor.execute(task);
      return this.delegate.executeUpdateDelete();
   }
}
