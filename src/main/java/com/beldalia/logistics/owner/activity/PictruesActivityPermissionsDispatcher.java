/*
 * Routes the camera and gallery permission checks for PictruesActivity. Each WithCheck method runs
 * the action at once if all its permissions are held. If the system advises an explanation, it
 * hands a PermissionRequest to the activity's rationale dialog; otherwise it asks the system
 * directly. onRequestPermissionsResult, which the activity forwards, maps the two request codes
 * back to the same actions or to the denial callbacks. The request objects hold the activity
 * weakly and do nothing once it is gone.
 */
package com.beldalia.logistics.owner.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PictruesActivityPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; the gallery uses 1.
     */
    private static final int REQUEST_REQUESTCAMERA = 0;

    /**
     * The camera path needs both storage write and camera; all must be granted.
     */
    private static final String[] PERMISSION_REQUESTCAMERA = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private PictruesActivityPermissionsDispatcher() {
    }

    static void requestCameraWithCheck(PictruesActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCAMERA)) {
            target.requestCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERA)) {
                target.showCameraPermission(new PictruesActivityPermissionsDispatcher.RequestCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCAMERA, REQUEST_REQUESTCAMERA);
            }
        }
    }

    static void onRequestPermissionsResult(PictruesActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTCAMERA:
                // Below target SDK 23 runtime grants are not used, so the held permissions are
                // checked again and their absence is reported as a denial.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTCAMERA)) {
                    target.onCameraDenied();
                    return;
                }
                // verifyPermissions succeeds only when every result is granted, and then the
                // action runs.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestCamera();
                } else {
                    // A refusal with no rationale goes to onCameraPermission and one with a
                    // rationale goes to onCameraDenied; in PictruesActivity both open the same
                    // settings dialog.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTCAMERA)) {
                        target.onCameraPermission();
                    } else {
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_REQUESTFILE:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTFILE)) {
                    target.fileDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestFile();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTFILE)) {
                        target.filePermission();
                    } else {
                        target.fileDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class RequestCameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending dialog choice does not keep a finished activity alive.
         */
        private final WeakReference<PictruesActivity> weakTarget;

        private RequestCameraPermissionRequest(PictruesActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PictruesActivity target = weakTarget.get();
            if (target == null) return;
            // Confirming the rationale makes the same system request as a first ask, with the same
            // request code.
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTCAMERA, REQUEST_REQUESTCAMERA);
        }

        @Override
        public void cancel() {
            PictruesActivity target = weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }
    private static final int REQUEST_REQUESTFILE = 1;

    /**
     * The gallery path needs storage write only.
     */
    private static final String[] PERMISSION_REQUESTFILE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    static void requestFileWithCheck(PictruesActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTFILE)) {
            target.requestFile();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTFILE)) {
                target.showFilePermission(new PictruesActivityPermissionsDispatcher.RequestFilePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTFILE, REQUEST_REQUESTFILE);
            }
        }
    }
    private static final class RequestFilePermissionRequest implements PermissionRequest {
        private final WeakReference<PictruesActivity> weakTarget;

        private RequestFilePermissionRequest(PictruesActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PictruesActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTFILE, REQUEST_REQUESTFILE);
        }

        @Override
        public void cancel() {
            PictruesActivity target = weakTarget.get();
            if (target == null) return;
            target.fileDenied();
        }
    }
}
