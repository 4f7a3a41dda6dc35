/*
 * Guards MainActivity's call and callPermission methods behind the CALL_PHONE runtime permission,
 * in the same way as the login screen but with request codes 2 and 3. When the permission is
 * already held, the method runs directly. Otherwise a system request is made, and the activity has
 * to pass the result into onRequestPermissionsResult. A number to dial is parked in PENDING_CALL
 * until that result comes back.
 */
package net.mirifen.littleboy.webview.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * One static slot for all MainActivity instances; calling callWithPermissionCheck again before
     * the answer overwrites the earlier number.
     */
    private static GrantableRequest PENDING_CALL;

    private static final int REQUEST_CALL = 2;

    private static final int REQUEST_CALLPERMISSION = 3;

    private static final String[] PERMISSION_CALL = new String[]{"android.permission.CALL_PHONE"};

    private static final String[] PERMISSION_CALLPERMISSION = new String[]{"android.permission.CALL_PHONE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void callPermissionWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPERMISSION)) {
            target.callPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPERMISSION, REQUEST_CALLPERMISSION);
        }
    }

    static void callWithPermissionCheck(MainActivity target, String phone) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL)) {
            target.call(phone);
        } else {
            // The answer brings back only a code and grant array, so the number must be kept here
            // to dial it later.
            PENDING_CALL = new MainActivityCallPermissionRequest(target, phone);
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL:
                // The stored number is dialled only when the grant check passes, and only if a
                // request is still pending.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALL != null) {
                        PENDING_CALL.grant();
                    }
                }
                // Reset on both outcomes, so a denied request never dials later.
                PENDING_CALL = null;
                break;

            case REQUEST_CALLPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Reruns the parameterless method directly, with no pending object.
                    target.callPermission();
                }
                break;
            default:
                break;
        }
    }

    private static final class MainActivityCallPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so the request cannot extend the activity's life; if it was collected, grant
         * does nothing.
         */
        private final WeakReference<MainActivity> weakTarget;

        private final String phone;

        private MainActivityCallPermissionRequest(MainActivity target, String phone) {
            this.weakTarget = new WeakReference<>(target);
            this.phone = phone;
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.call(phone);
        }
    }
}
