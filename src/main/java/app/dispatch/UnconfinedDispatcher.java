/*
 * Final dispatcher with a fixed toString label; class initialization sets DEFAULT_MODE to 0.
 */
package app.dispatch;

public final class UnconfinedDispatcher extends BaseDispatcher {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        new UnconfinedDispatcher();
    }

    @Override
    public final String toString() {
        return "Dispatchers.Unconfined";
    }
}
