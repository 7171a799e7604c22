/*
 * Abstract dispatcher whose subclasses report their running thread through getThread.
 */
package app.dispatch;

public abstract class ThreadedLoop extends BaseDispatcher {
    public abstract Thread getThread();
}
