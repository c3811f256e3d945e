/*
 * Stand-in for the library type of the same name (published only on JitPack, which this build
 * cannot reach).
 */
package com.ckdroid.dynamicpermissions;

/** The answer of {@link PermissionUtils.Companion#checkAndRequestPermissions}. */
public final class PermissionResult {

    private final PermissionStatus finalStatus;

    PermissionResult(PermissionStatus finalStatus) {
        this.finalStatus = finalStatus;
    }

    public PermissionStatus getFinalStatus() {
        return finalStatus;
    }
}
