/*
 * Stand-in for the library class of the same name (published only on JitPack, which this build
 * cannot reach). It offers only what the app calls, as Java sees the library's Kotlin companion:
 * PermissionUtils.Companion.checkAndRequestPermissions(...).getFinalStatus().
 */
package com.ckdroid.dynamicpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "dynamic_permissions";

    private PermissionUtils() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Answers from the permission's real state: ALLOWED when granted. Otherwise, if the user was asked
         * before and Android shows no rationale any more (the "don't ask again" state), DENIED_PERMANENTLY,
         * unless forceRequest is set. Otherwise it asks the user (the answer goes to the activity's
         * onRequestPermissionsResult with requestCode) and gives NOT_GIVEN.
         */
        public PermissionResult checkAndRequestPermissions(Activity activity, String permission, int requestCode,
                                                           boolean forceRequest) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return new PermissionResult(PermissionStatus.ALLOWED);
            }
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            boolean askedBefore = prefs.getBoolean(permission, false);
            if (askedBefore && !forceRequest
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return new PermissionResult(PermissionStatus.DENIED_PERMANENTLY);
            }
            prefs.edit().putBoolean(permission, true).apply();
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return new PermissionResult(PermissionStatus.NOT_GIVEN);
        }
    }
}
