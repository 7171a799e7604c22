package app.permissions;

import android.content.Context;
import android.os.Process;

/**
 * Permission and colour look-ups against the app's context.
 */
public final class ServiceFlags {
    private ServiceFlags() {}

    /** 0 when granted, -1 when denied. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
