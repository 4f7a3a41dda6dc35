/*
 * Guards LoginActivity's call and callPermission methods behind the CALL_PHONE runtime permission.
 * Each entry point runs its method at once if the permission is already held. Otherwise it asks
 * the system, using its own request code. The activity must forward the system's answer to
 * onRequestPermissionsResult, which routes on that code. For the call path, the phone number waits
 * in the static PENDING_CALL until the answer arrives.
 */
package net.mirifen.littleboy.webview.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
    /**
     * Static, so it is shared by all LoginActivity instances and holds at most one pending dial; a
     * second request before the answer replaces the first number.
     */
    private static GrantableRequest PENDING_CALL;

    /**
     * Both arrays name the same permission, but the codes differ so the result switch can tell
     * which entry point asked.
     */
    private static final int REQUEST_CALL = 0;

    private static final int REQUEST_CALLPERMISSION = 1;

    private static final String[] PERMISSION_CALL = new String[]{"android.permission.CALL_PHONE"};

    private static final String[] PERMISSION_CALLPERMISSION = new String[]{"android.permission.CALL_PHONE"};

    private LoginActivityPermissionsDispatcher() {
    }

    static void callPermissionWithPermissionCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPERMISSION)) {
            target.callPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPERMISSION, REQUEST_CALLPERMISSION);
        }
    }

    static void callWithPermissionCheck(LoginActivity target, String phone) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL)) {
            target.call(phone);
        } else {
            // The number is captured here because the system's answer carries only the request
            // code and grant results.
            PENDING_CALL = new LoginActivityCallPermissionRequest(target, phone);
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }
    }

    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALL != null) {
                        PENDING_CALL.grant();
                    }
                }
                // Cleared whether granted or denied, so a repeated answer with this code finds
                // nothing to run.
                PENDING_CALL = null;
                break;

            case REQUEST_CALLPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Nothing is stored for this path because callPermission takes no argument.
                    target.callPermission();
                }
                break;
            default:
                break;
        }
    }

    private static final class LoginActivityCallPermissionRequest implements GrantableRequest {
        /**
         * Weak, so a pending request does not keep a destroyed activity reachable; grant and
         * proceed then just return.
         */
        private final WeakReference<LoginActivity> weakTarget;

        private final String phone;

        private LoginActivityCallPermissionRequest(LoginActivity target, String phone) {
            this.weakTarget = new WeakReference<>(target);
            this.phone = phone;
        }

        @Override
        public void proceed() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            target.call(phone);
        }
    }
}
