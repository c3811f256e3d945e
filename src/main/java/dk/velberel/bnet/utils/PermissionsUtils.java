package dk.velberel.bnet.utils;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions, explaining why first when the system says the user should be told.
 */
public final class PermissionsUtils {

    public static final int PERMISSION_REQUEST_CODE = 4711;

    private PermissionsUtils() {
    }

    /**
     * True when the permission is granted already; otherwise asks for it (after showing message, when
     * the user declined before) and returns false: the answer arrives later in onRequestPermissionsResult.
     */
    public static boolean requestPermission(final Activity activity, final String permission, String message) {
        if (ViewUtils.hasPermission(activity, permission)) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(
                            activity, new String[]{permission}, PERMISSION_REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        return false;
    }
}
