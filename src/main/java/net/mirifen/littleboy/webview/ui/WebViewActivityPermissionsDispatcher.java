/*
 * Wraps four WebViewActivity actions in runtime permission checks. Each *WithPermissionCheck
 * method calls its action at once when the permission is held, and otherwise asks for it with its
 * own request code. The activity must pass its permission results to onRequestPermissionsResult.
 * That method matches the code and runs the same action only when the grant succeeded, and a
 * denial does nothing. The phone call also needs the number, so the number is kept in a pending
 * request until the answer comes.
 */
package net.mirifen.littleboy.webview.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class WebViewActivityPermissionsDispatcher {
    /**
     * Codes 4 to 7 are distinct so each answer reaches the right action; PERMISSION_CALL and
     * PERMISSION_CALLPERMISSION both name CALL_PHONE but use codes 4 and 5, for call and
     * callPermission.
     */
    private static final int REQUEST_CALL = 4;
    private static final int REQUEST_CALLPERMISSION = 5;
    private static final int REQUEST_CAMERAPERMISSION = 6;
    private static final int REQUEST_READPERMISSION = 7;
    private static final String[] PERMISSION_CALL = new String[]{"android.permission.CALL_PHONE"};
    private static final String[] PERMISSION_CALLPERMISSION = new String[]{"android.permission.CALL_PHONE"};
    private static final String[] PERMISSION_CAMERAPERMISSION = new String[]{"android.permission.CAMERA"};
    private static final String[] PERMISSION_READPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Holds the one outstanding call request, so a second call before the answer replaces the
     * first number.
     */
    private static GrantableRequest PENDING_CALL;

    private WebViewActivityPermissionsDispatcher() {
    }

    static void callPermissionWithPermissionCheck(WebViewActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPERMISSION)) {
            target.callPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CALLPERMISSION, REQUEST_CALLPERMISSION);
        }
    }

    static void callWithPermissionCheck(WebViewActivity target, String tel) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL)) {
            target.call(tel);
        } else {
            PENDING_CALL = new WebViewActivityCallPermissionRequest(target, tel);
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }
    }

    static void readPermissionWithPermissionCheck(WebViewActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_READPERMISSION)) {
            target.readPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_READPERMISSION, REQUEST_READPERMISSION);
        }
    }

    static void cameraPermissionWithPermissionCheck(WebViewActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERAPERMISSION)) {
            target.cameraPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERAPERMISSION, REQUEST_CAMERAPERMISSION);
        }
    }

    static void onRequestPermissionsResult(WebViewActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_CALL:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                if(PENDING_CALL != null) {
                    PENDING_CALL.grant();
                }
            }
            // Cleared whether or not the permission was granted, so a later answer with code 4 and
            // no new request does nothing.
            PENDING_CALL = null;
            break;
        case REQUEST_CALLPERMISSION:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.callPermission();
            }
            break;
        case REQUEST_CAMERAPERMISSION:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.cameraPermission();
            }
            break;
        case REQUEST_READPERMISSION:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.readPermission();
            }
            break;
        default:
            break;
        }
    }

    private static final class WebViewActivityCallPermissionRequest implements GrantableRequest {
        /**
         * A weak reference stops the static pending request from holding on to a closed activity;
         * grant and proceed then return without acting.
         */
        private final WeakReference<WebViewActivity> weakTarget;
        private final String tel;

        private WebViewActivityCallPermissionRequest(WebViewActivity target, String tel) {
            this.weakTarget = new WeakReference<>(target);
            this.tel = tel;
        }

        @Override
        public void proceed() {
            WebViewActivity target = weakTarget.get();
            if(target == null) {
                return;
            }
            // Asks for CALL_PHONE again under the same code, so the answer comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
        }

        @Override
        public void grant() {
            WebViewActivity target = weakTarget.get();
            if(target == null) {
                return;
            }
            target.call(tel);
        }

        @Override
        public void cancel() {
        }
    }
}
