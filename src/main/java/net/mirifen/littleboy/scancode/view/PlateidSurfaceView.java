package net.mirifen.littleboy.scancode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.utils.RecogServiceWrapper;
import net.mirifen.littleboy.scancode.ui.CameraManager;
import net.mirifen.littleboy.scancode.ui.ScanCameraActivity;
import net.mirifen.littleboy.scancode.vo.CoreSetup;

/**
 * Camera preview of the plate scanner. When its surface exists it opens the camera through the
 * CameraManager. While LittleBoyConfig.BASE.IS_CAN_SCANCARNUM allows, it hands one preview frame to
 * RecogServiceWrapper and waits: the engine's fields go to ScanCameraActivity.getResultFinish, and
 * the next frame is taken only after rescan().
 */
@SuppressLint("HandlerLeak")
public class PlateidSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    // what of RecogServiceWrapper's result message
    private static final int MSG_RECOG_RESULT = 101;

    private ScanCameraActivity activity;
    private Point srcPoint;
    private CameraManager cameraManager;
    private int previewWidth, previewHeight;
    // true from an accepted frame until rescan()
    private boolean waitingResult = false;
    private long recogStartTime;

    /**
     * arg1 is the engine's return code and obj its field array. A failing engine or an empty array
     * recognised nothing, so scanning goes on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RECOG_RESULT) {
                return;
            }
            String[] fields = (String[]) msg.obj;
            if (msg.arg1 != 0 || fields == null || fields.length == 0) {
                rescan();
                return;
            }
            activity.getResultFinish(activity, fields, 0,
                    String.valueOf(System.currentTimeMillis() - recogStartTime));
        }
    };

    public PlateidSurfaceView(Context context, Point srcPoint, CameraManager cameraManager,
                              CoreSetup coreSetup) {
        super(context);
        this.activity = (ScanCameraActivity) context;
        this.srcPoint = srcPoint;
        this.cameraManager = cameraManager;
        if (coreSetup != null) {
            if (coreSetup.preciseRecMode) {
                RecogServiceWrapper.instance().enablePreciseRecMode();
            } else {
                RecogServiceWrapper.instance().disablePreciseRecMode();
            }
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera camera = cameraManager.openCamera(holder, srcPoint);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            activity.startAnim();
        } catch (Exception e) {
            Log.e("PlateidSurfaceView", "camera", e);
            Toast.makeText(activity, R.string.scan_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.removeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!LittleBoyConfig.BASE.IS_CAN_SCANCARNUM || waitingResult) {
            return;
        }
        try {
            // The wrapper refuses a frame while it still works on one; the next frame tries again.
            if (RecogServiceWrapper.instance().processData(data, previewWidth, previewHeight,
                    cameraManager.getDisplayOrientation(), mHandler)) {
                waitingResult = true;
                recogStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Log.e("PlateidSurfaceView", "processData", e);
        }
    }

    /**
     * Lets the next preview frame go to the engine.
     */
    public void rescan() {
        waitingResult = false;
    }

    /**
     * Turns the torch on or off and has the activity redraw the viewfinder for the new state.
     */
    public void controlFlash() {
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            Toast.makeText(activity, R.string.scan_flash_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean flashOn = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        activity.changeState(flashOn);
    }
}
