package app.events;

import app.controller.LoginController;

/**
 * An event of a screen, run on the controller's executor. Kind 1: the screen is going away, so its
 * calls are cancelled.
 */
public final class ActivityEvent implements Runnable {
    public final LoginController controller;
    public final String screen;
    public final int kind;

    public ActivityEvent(LoginController controller, String screen, int kind) {
        this.controller = controller;
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            controller.cancel(screen);
        }
    }
}
