package app.controller;

/**
 * Posted by a screen when it starts: builds the controller's HTTP client off the main thread.
 */
public final class StartTask implements Runnable {
    public final LoginController controller;

    public StartTask(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.client();
    }
}
