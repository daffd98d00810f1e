package com.ralsafen.baglamatuner;

/**
 * Static helpers that forward permission checks and requests to the activity's runtime-permission
 * methods, available from API 23.
 */
public final class PermissionHelper {
    public static int checkPermission(MainActivity act, String permission) {
        return act.checkSelfPermission(permission);
    }

    public static void requestPermission(MainActivity act, String[] permissions, int
            requestId) {
        act.requestPermissions(permissions, requestId);

    }
}
