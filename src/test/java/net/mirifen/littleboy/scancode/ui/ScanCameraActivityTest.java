/*
 * Drives ScanCameraActivity under Robolectric against a shadow back camera and a recognition
 * binder that RecogServiceWrapper binds to. setUp registers camera 0, marks the scanner as the top
 * task and binds a MyBinder subclass. That subclass counts each frame in frames and returns answer
 * when it is set. scanner() grants the camera permission, builds the activity with APPParams and
 * fires surfaceCreated so the preview starts. feedUntil then pushes preview frames until a
 * condition holds, and opened() pops the next intent started for a result. The tests read and set
 * the static LittleBoyConfig.BASE.IS_CAN_SCANCARNUM, which is false while a result screen is open
 * and true again once scanning resumes.
 */
package net.mirifen.littleboy.scancode.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.utils.RecogServiceWrapper;
import net.mirifen.littleboy.scancode.view.PlateidSurfaceView;
import net.mirifen.littleboy.scancode.view.ViewfinderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanCameraActivityTest {
    /**
     * Sent as the "APPParams" extra; every result intent checked below must carry it back
     * unchanged.
     */
    private static final String PARAMS = "{\"OpenObject\":\"scancarnum\"}";
    private Application app;
    /**
     * Atomic because the binder may be called from a thread other than the test thread, and the
     * test polls the count while frames are processed.
     */
    private final AtomicInteger frames = new AtomicInteger();
    // what the engine answers; null: the plain stand-in's answer
    private volatile String[] answer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Orientation 90 is what the preview test later expects as the camera's display
        // orientation.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // getResultFinish opens a result screen only while the scanner is the top task, so this
        // must hold before any scanning.
        onTop(ScanCameraActivity.class);
        shadowOf(getMainLooper()).idle();
        // the engine as the wrapper binds it, counting the frames it gets
        RecogService.MyBinder binder = new RecogService().new MyBinder() {
            @Override
            public String[] doRecogDetail(PlateRecognitionParameter parameter) {
                frames.incrementAndGet();
                // The superclass is still called on every frame so its own processing runs; its
                // result is replaced only when answer is non-null.
                String[] plain = super.doRecogDetail(parameter);
                return answer == null ? plain : answer;
            }
        };
        // Robolectric hands this binder to any bindService call for the RecogService component;
        // the idle after init delivers the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecogService.class), binder);
        RecogServiceWrapper.instance().init(app);
        shadowOf(getMainLooper()).idle();
    }

    private void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Builds the 14-element array the engine returns, with plates at index 0, colours at index 1
     * and time at index 11, matching the number, color and time extras of the result intent.
     * Several plates are separated by ';', with their colours in the same order.
     */
    private static String[] fields(String plates, String colours, String time) {
        return new String[]{plates, colours, "", "", "", "", "", "10", "20", "300", "0", time, "", ""};
    }

    private ActivityController<ScanCameraActivity> scanner() {
        // Granted before the build because the activity checks the permission while it starts;
        // without it no preview surface is added.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent in = new Intent(app, ScanCameraActivity.class).putExtra("APPParams", PARAMS);
        ActivityController<ScanCameraActivity> controller =
                Robolectric.buildActivity(ScanCameraActivity.class, in).setup();
        // Robolectric creates no real surface, so the holder callbacks must be fired by hand
        // before the camera can preview.
        surfaceCreated(controller.get());
        return controller;
    }

    private static void surfaceCreated(ScanCameraActivity activity) {
        PlateidSurfaceView surface = child(activity, PlateidSurfaceView.class);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends View> T child(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searches from the last child back so the topmost view of the type wins, and returns null
        // when none is attached; the tests rely on that null to see a view removed.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    private static Camera camera(ScanCameraActivity activity) {
        // Reads the private cameraManager field by reflection, so renaming that field breaks every
        // test that uses this helper.
        return ((CameraManager) ReflectionHelpers.getField(activity, "cameraManager")).getCamera();
    }

    /** Hands preview frames to the surface until done, running what the engine posts back. */
    private static void feedUntil(Camera camera, BooleanSupplier done) throws InterruptedException {
        // Gives up after 5 seconds by failing with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(camera).invokePreviewCallback(new byte[]{1, 2, 3});
            // The sleep gives the recognition work time to run; the idle then runs whatever it
            // posted back to the main thread, such as opening the result screen.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static Intent opened(ScanCameraActivity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Null when nothing has been started for a result; each non-null call consumes one entry.
        return next == null ? null : next.intent;
    }

    @Test
    public void opensPreviewWithPermissionAndClosesWhenDenied() {
        ScanCameraActivity activity = scanner().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof PlateidSurfaceView);
        assertTrue(content.getChildAt(1) instanceof ViewfinderView);
        // isShown also requires every ancestor to be visible, so this checks the button is really
        // on screen.
        assertTrue(((View) ReflectionHelpers.getField(activity, "flashBtn")).isShown());
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Built with the permission denied, so the activity asks for it instead of adding the
        // preview surface.
        ScanCameraActivity denied = Robolectric.buildActivity(ScanCameraActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(child(denied, PlateidSurfaceView.class));
        // Request code 1 with a denied result must lead to the toast and to the activity
        // finishing.
        denied.onRequestPermissionsResult(1, ScanCameraActivity.PERMISSION,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您未开启拍照权限，可在系统设置中打开", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void stopAndRestartRebuildTheScreenOnceAndScanAgainButNotWhenFinishing() throws Exception {
        ActivityController<ScanCameraActivity> controller = scanner();
        ScanCameraActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Exactly three children after the full stop and restart cycle shows the views were
        // rebuilt once, not stacked on top of the earlier ones.
        controller.pause().stop().restart().resume();
        assertEquals(3, content.getChildCount());
        // The new surface has to be announced by hand again before the preview resumes and a frame
        // can reach the engine.
        surfaceCreated(activity);
        feedUntil(camera(activity), () -> frames.get() >= 1);

        activity.finish();
        // When the activity is finishing, stop clears the content and nothing is rebuilt, leaving
        // zero children.
        controller.pause().stop();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void framesGoToTheEngineAndAPlateOpensTheResult() throws Exception {
        ScanCameraActivity activity = scanner().get();
        Camera camera = camera(activity);
        // the plain stand-in recognises nothing: the scanner rescans and sends further frames
        feedUntil(camera, () -> frames.get() >= 2);
        assertNull(opened(activity));

        // With one plate in answer, the next frame the engine handles produces a result.
        answer = fields("京A12345", "蓝", "230");
        Intent[] result = new Intent[1];
        // The lambda stores the intent because opened() consumes it and could not be called again
        // to read it.
        feedUntil(camera, () -> (result[0] = opened(activity)) != null);
        assertEquals(MemoryResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertEquals("京A12345", result[0].getStringExtra("number"));
        assertEquals("蓝", result[0].getStringExtra("color"));
        assertEquals(PARAMS, result[0].getStringExtra("APPParams"));
        // The flag stays false while the result screen is shown.
        assertFalse(LittleBoyConfig.BASE.IS_CAN_SCANCARNUM);

        // no frame reaches the engine while the result is shown
        Thread.sleep(50);
        // The earlier sleep lets any frame already in flight finish before the count is taken.
        int seen = frames.get();
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[]{1});
            Thread.sleep(10);
        }
        assertEquals(seen, frames.get());
    }

    @Test
    public void resultConfirmReturnsThePlateAndRestartScansAgain() throws Exception {
        ScanCameraActivity activity = scanner().get();
        // Calls the result handler directly with an array built by fields(), skipping the camera
        // and the engine.
        activity.getResultFinish(activity, fields("沪B67890", "黄", "90"), 0, "");
        Intent request = opened(activity);
        MemoryResultActivity result = Robolectric.buildActivity(MemoryResultActivity.class, request)
                .setup().get();
        assertEquals("沪B67890", ((TextView) result.findViewById(R.id.plate_number)).getText().toString());
        // Confirm must set RESULT_OK; receiveResult then carries that result back to the scanner,
        // because Robolectric does not pass results between activities by itself.
        result.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent back = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The confirmed plate goes back to the caller as "CarPlate", together with the original
        // APPParams.
        assertEquals("沪B67890", back.getStringExtra("CarPlate"));
        assertEquals(PARAMS, back.getStringExtra("APPParams"));

        ActivityController<ScanCameraActivity> controller = scanner();
        ScanCameraActivity again = controller.get();
        again.getResultFinish(again, fields("沪B67890", "黄", "90"), 0, "");
        request = opened(again);
        result = Robolectric.buildActivity(MemoryResultActivity.class, request).setup().get();
        // Restart finishes the result screen; its result code goes back to the scanner with no
        // data.
        result.findViewById(R.id.btn_restart).performClick();
        assertTrue(result.isFinishing());
        shadowOf(again).receiveResult(request, shadowOf(result).getResultCode(), null);
        // After the pause and resume the scanner must still be running and must send a new frame
        // to the engine.
        controller.pause().resume();
        assertFalse(again.isFinishing());
        feedUntil(camera(again), () -> frames.get() >= 1);
    }

    @Test
    public void buttonsCloseReturnEmptyPlateAndToggleTheTorch() {
        ScanCameraActivity activity = scanner().get();
        ((View) ReflectionHelpers.getField(activity, "backBtn")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = scanner().get();
        ((View) ReflectionHelpers.getField(activity, "inputBtn")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("CarPlate"));
        assertEquals(PARAMS, shadowOf(activity).getResultIntent().getStringExtra("APPParams"));

        activity = scanner().get();
        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        // The shadow parameters are given the off and torch flash modes as supported before the
        // toggle is clicked.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        View flash = (View) ReflectionHelpers.getField(activity, "flashBtn");
        ViewfinderView before = child(activity, ViewfinderView.class);
        // Each toggle puts a new ViewfinderView in place and detaches the previous one, as the
        // assertNull checks on getParent show.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ViewfinderView lit = child(activity, ViewfinderView.class);
        assertNotSame(before, lit);
        assertNull(before.getParent());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertNull(lit.getParent());
    }

    @Test
    public void severalPlatesTakeTheFirstMatchingOneWithItsColour() {
        ScanCameraActivity activity = scanner().get();
        // The first plate does not match the plate pattern, so the second plate is taken. Colours
        // pair with plates by position, so the result is 京A12345 with 黄, not 蓝.
        activity.getResultFinish(activity, fields("ABC123;京A12345;沪B67890", "蓝;黄;绿", "88"), 0, "");
        Intent result = opened(activity);
        assertEquals("京A12345", result.getStringExtra("number"));
        assertEquals("黄", result.getStringExtra("color"));
        assertEquals("88", result.getStringExtra("time"));

        // none matching, or nothing recognised: no result screen, scanning goes on
        for (String plates : new String[]{"ABC123;XYZ", ""}) {
            // Reset before each call, so the assertTrue below shows getResultFinish turned
            // scanning back on.
            LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = false;
            activity.getResultFinish(activity, fields(plates, "蓝;黄", "88"), 0, "");
            assertNull(opened(activity));
            assertTrue(LittleBoyConfig.BASE.IS_CAN_SCANCARNUM);
        }
    }

    @Test
    public void aSinglePlateOpensTheResultOnlyWhileTheScannerIsOnTop() {
        ScanCameraActivity activity = scanner().get();
        // a single plate is taken as it is, matching the pattern or not
        activity.getResultFinish(activity, fields("ABC123", "白", "75"), 0, "");
        Intent result = opened(activity);
        assertEquals("ABC123", result.getStringExtra("number"));
        assertEquals("白", result.getStringExtra("color"));
        assertEquals("75", result.getStringExtra("time"));
        assertFalse(LittleBoyConfig.BASE.IS_CAN_SCANCARNUM);

        // With another activity on top, the same call opens nothing and turns scanning back on.
        onTop(MemoryResultActivity.class);
        activity.getResultFinish(activity, fields("京A12345", "蓝", "75"), 0, "");
        assertNull(opened(activity));
        assertTrue(LittleBoyConfig.BASE.IS_CAN_SCANCARNUM);
    }
}
