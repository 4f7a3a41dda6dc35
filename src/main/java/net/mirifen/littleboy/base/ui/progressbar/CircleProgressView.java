/*
 * Draws a grey ring with a blue arc running clockwise from the top for progress over maxProgress,
 * and the percentage in its centre. setMaxProgress may be called off the UI thread; setProgress
 * must be called on it, since it uses invalidate.
 */
package net.mirifen.littleboy.base.ui.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底环上画出进度弧，中间显示百分比。
 * setMaxProgress可在下载线程中调用。
 */
public class CircleProgressView extends View {

    /**
     * volatile so a value set from another thread is seen by onDraw.
     */
    private volatile int maxProgress = 100;
    private int progress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * 设置最大值，可在非UI线程调用
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The ring fits the shorter side and is centred, with half the stroke kept inside so it is
        // not clipped. Example: 300x200 with a 16 px stroke gives size 200 and an oval from (58,
        // 8) to (242, 192).
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        // Read once, so the check and the division use the same value even if another thread
        // changes it.
        int max = maxProgress;
        // Progress above max draws as full, and max of zero or less as empty; e.g. 30 of 120 gives
        // 0.25, a 90° arc and "25%".
        float ratio = max > 0 ? Math.min(1f, (float) progress / max) : 0f;
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360 * ratio, false, arcPaint);
        float textY = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText((int) (ratio * 100) + "%", oval.centerX(), textY, textPaint);
    }
}
