/*
 * Stand-in for the library type of the same name (published only on JitPack, which this build
 * cannot reach).
 */
package com.ckdroid.dynamicpermissions;

/** Where a runtime permission stands. */
public enum PermissionStatus {
    /** Granted. */
    ALLOWED,
    /** Not granted yet; the user has just been asked. */
    NOT_GIVEN,
    /** Refused for good: Android will not ask again, only the app settings can grant it. */
    DENIED_PERMANENTLY
}
