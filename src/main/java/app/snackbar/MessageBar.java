package app.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.ContentViewCallback;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * A message bar at the bottom of the parent. The bar manager decides when it shows and when it
 * goes, through callback.
 */
public final class MessageBar {
    /**
     * Material's snackbar button and text styles: both resolve only in a Material theme.
     */
    public static final int[] ATTRS = {
            com.google.android.material.R.attr.snackbarButtonStyle,
            com.google.android.material.R.attr.snackbarTextViewStyle
    };

    public final ViewGroup parent;
    public final FrameLayout view;
    public final ContentViewCallback contentViewCallback;
    public final AccessibilityManager accessibilityManager;
    public int duration;

    public final BarCallback callback = new BarCallback() {
        @Override
        public void show() {
            showView();
        }

        @Override
        public void dismiss(int event) {
            hideView();
        }
    };

    public MessageBar(Context context, ViewGroup parent, SnackbarContentLayout content, ContentViewCallback contentViewCallback) {
        this.parent = parent;
        this.contentViewCallback = contentViewCallback;
        view = new FrameLayout(context);
        view.setBackgroundResource(com.google.android.material.R.drawable.design_snackbar_background);
        view.addView(content);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Puts the bar at the bottom of the parent, full width, and fades its text in.
     */
    public final void showView() {
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(-1, -2);
            coordinatorParams.gravity = Gravity.BOTTOM;
            params = coordinatorParams;
        } else {
            params = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        }
        parent.addView(view, params);
        contentViewCallback.animateContentIn(70, 180);
    }

    /**
     * Takes the bar off the parent and tells the manager, which then shows the bar waiting next.
     */
    public final void hideView() {
        parent.removeView(view);
        BarManager.getInstance().onDismissed(callback);
    }
}
