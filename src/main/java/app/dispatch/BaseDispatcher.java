package app.dispatch;

/**
 * Base of the dispatchers. KEY names the dispatcher slot that every dispatcher shares.
 */
public abstract class BaseDispatcher {
    public static final Object KEY = new Object();
}
