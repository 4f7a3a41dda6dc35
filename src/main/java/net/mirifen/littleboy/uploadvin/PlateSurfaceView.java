/*
 * Shows a camera preview under a dimmed overlay that leaves a clear horizontal window with white
 * corner marks. The layout stacks a SurfaceView and a mask View. The surface's lifecycle callbacks
 * drive the CameraPlateHelper singleton through init, open and release, and a tap on the mask
 * requests focus. The width and height fields are shared: they hold the screen size at first, then
 * are overwritten by the mask's onDraw and by surfaceChanged.
 */
package net.mirifen.littleboy.uploadvin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.math.BigDecimal;

public class PlateSurfaceView extends FrameLayout {

    private MSurfaceView surfaceView;
    private MaskView maskView;
    private Context mContext;

    /**
     * -1 means no press has been recorded yet; the first ACTION_DOWN replaces it and nothing
     * resets it.
     */
    private float lastClickX = -1f;
    private float lastClickY = -1f;

    private int screenHeight;
    private int screenWidth;

    private int width;
    private int height;

    private int maskHeight;
    private int maskWidth;

    public PlateSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        surfaceView = new MSurfaceView(context);
        maskView = new MaskView(context);
        // If the container's onTouchEvent returns true, the event is consumed and the mask's own
        // click handling, which triggers focusing, is skipped.
        maskView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //记录x,y坐标，处理聚焦
                lastClickX = motionEvent.getX();
                lastClickY = motionEvent.getY();
            }
            return PlateSurfaceView.this.onTouchEvent(motionEvent);
        });

        maskView.setOnClickListener((view) -> {
            // Focus runs only after a press was stored; the stored point itself is not passed to
            // doFocus.
            if (lastClickX != -1f) {
                //处理聚焦
                CameraPlateHelper.getInstance(mContext).doFocus();
            }
        });

        // The mask is added last so it draws above the camera surface.
        this.addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        screenHeight = Utils.getHeight(mContext);
        height = screenHeight;
        screenWidth = Utils.getWidth(mContext);
        width = screenWidth;

        CameraPlateHelper.getInstance(mContext).setMaskSurfaceView(this);

    }

    @Deprecated
    public void setMaskSize(Integer maskWidth, Integer maskHeight) {
        this.maskHeight = maskHeight;
        this.maskWidth = maskWidth;
    }

    /**
     * Returns a new array {maskWidth, maskHeight, width, height} captured at call time.
     */
    public int[] getMaskSize() {
        return new MaskSize().getSize();
    }

    private class MaskSize {
        private int[] size;

        MaskSize() {
            size = new int[]{maskWidth, maskHeight, width, height};
        }

        public int[] getSize() {
            return size;
        }
    }

    /**
     * Divides via BigDecimal built from each double's decimal string, rounding half up to scale
     * digits; div(1920, 10, 3) gives 192.0. A negative scale throws, as does a zero divisor.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private class MaskView extends View {

        private Paint linePaint;
        private RectF rectFLine;
        private Paint rectPaint;

        public MaskView(Context context) {
            super(context);
            //绘制框线画笔
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(5);
            //覆盖层画笔
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setAlpha(180);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            height = getHeight();
            width = getWidth();

            // The mask fields start at zero, so nothing is drawn until setMaskSize is called.
            if (maskHeight == 0 && maskWidth == 0) {
                return;
            }

            // A mask matching the full view height or width also skips drawing.
            if (maskHeight == height || maskWidth == width) {
                return;
            }

            // The swap persists in the fields and shows up in getMaskSize; the mask size never
            // shapes the window drawn below.
            if (height > width && maskHeight < maskWidth) {
                //如果手机竖屏, 且maskHeight < maskWidth，强制调整
                int tempHeight = maskHeight;
                maskHeight = maskWidth;
                maskWidth = tempHeight;
            }

            // For height 1920, topHeight is 192, so the clear band spans y 384 to 576.
            int topHeight = (int) div(height, 10, 3);

            // Four shade rects surround the window: full width above 2*topHeight, 50-pixel side
            // strips, and the rest below 3*topHeight, leaving x 50 to width-50 clear.
            canvas.drawRect(0, 0, width, topHeight * 2, rectPaint);
            Log.i("上-M---------------L>>", String.valueOf(0));
            Log.i("上-M---------------T>>", String.valueOf(0));
            Log.i("上-M---------------R>>", String.valueOf(width));
            Log.i("上-M---------------B>>", String.valueOf(topHeight * 2));
            canvas.drawRect(width - 50, topHeight * 2, width, height, rectPaint);
            canvas.drawRect(50, topHeight * 3, width - 50, height, rectPaint);
            canvas.drawRect(0, 2 * topHeight, 50, height, rectPaint);


            // Each window corner gets two 50-pixel strokes forming an L; the top corners are drawn
            // here and the bottom ones next.
            canvas.drawLine(50, 2 * topHeight, 50 + 50, 2 * topHeight, linePaint);
            canvas.drawLine(50, 2 * topHeight, 50, 2 * topHeight + 50, linePaint);

            canvas.drawLine(width - 50 - 50, 2 * topHeight, width - 50, 2 * topHeight, linePaint);
            canvas.drawLine(width - 50, 2 * topHeight, width - 50, 2 * topHeight + 50, linePaint);


            canvas.drawLine(50, 3 * topHeight - 50, 50, 3 * topHeight, linePaint);
            canvas.drawLine(50, 3 * topHeight, 50 + 50, 3 * topHeight, linePaint);

            canvas.drawLine(width - 50, 3 * topHeight - 50, width - 50, 3 * topHeight, linePaint);
            canvas.drawLine(width - 50 - 50, 3 * topHeight, width - 50, 3 * topHeight, linePaint);
            super.onDraw(canvas);
        }

    }

    private class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;

        public MSurfaceView(Context context) {
            super(context);
            holder = this.getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);//translucent半透明 transparent透明
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The camera is only initialised here; it opens in surfaceChanged once the size is
            // known.
            CameraPlateHelper.getInstance(mContext).initCamera(holder);
            Log.i("PlateSurface", "created");
        }


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // The surface size also serves as both the screen size and the preview size passed to
            // openCamera.
            width = w;
            height = h;
            // 先判断当前屏幕方向
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = w;
            int screenHeight = h;
            int previewWidth = screenWidth;
            int previewHeight = screenHeight;

            // Only rotation 0 opens the camera; other rotations show a toast asking for portrait
            // instead.
            if (display.getRotation() == Surface.ROTATION_0) {
                // 竖屏
                CameraPlateHelper.getInstance(mContext).openCamera(holder, format, screenWidth, screenHeight, previewWidth, previewHeight);
                Log.i("PlateSurface", String.format("changed: (format,w,h): (%d,%d,%d)", format, w, h));
            } else {
                //横屏
                Toast.makeText(mContext, "请在竖屏状态扫码", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera whenever the surface goes away, pairing with initCamera.
            CameraPlateHelper.getInstance(mContext).releaseCamera();
            Log.i("PlateSurface", "destroyed");
        }

    }

}
