package net.mirifen.littleboy.scancode.ui;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner and holds it until removeCamera(). The camera is opened
 * only when the preview surface exists, so a manager made after the permission check holds nothing
 * until then.
 */
public class CameraManager {
    private Activity activity;
    private Camera camera;
    private int displayOrientation = 0;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the back camera if it is not open yet, turns its preview upright for the display, picks
     * the preview size closest to the screen's shape and starts the preview on the holder.
     */
    public Camera openCamera(SurfaceHolder holder, Point screen) throws IOException {
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(id);
                    displayOrientation = (info.orientation - getDisplayDegrees() + 360) % 360;
                }
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), screen);
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Degrees a preview frame must turn clockwise to stand upright on the screen: 0, 90, 180 or 270.
     */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Stops the preview and releases the camera; does nothing when none is held.
     */
    public void removeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int getDisplayDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Camera sizes are landscape, so the screen's long side over its short side is compared with
     * each size's width over height; among equally close ratios the larger size wins.
     */
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, Point screen) {
        float screenRatio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
