package app.accessibility;

import android.view.accessibility.AccessibilityManager;

import app.snackbar.BarManager;

/**
 * How long a bar stays, as the user's accessibility settings recommend.
 */
public final class AccessibilityTimeouts {
    private AccessibilityTimeouts() {}

    /**
     * -1 (short) and 0 (long) are turned into their 1500 and 2750 ms first. The bar has text and no
     * action, so no controls flag.
     */
    public static int recommendedTimeout(AccessibilityManager manager, int duration) {
        return manager.getRecommendedTimeoutMillis(BarManager.millis(duration),
                AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
    }
}
