/*
 * One centred rectangle is worked out from the screen size in the constructor and reused on every
 * draw. All paints and the hint string are also fixed at construction, so onDraw only reads this
 * state and never changes it.
 */
package net.mirifen.littleboy.scancode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import net.mirifen.littleboy.R;

/**
 * Draws the scan frame over the camera preview: the screen outside it dimmed, its corners marked and
 * a hint under it that tells whether the torch is on. The scanner builds a new one when the torch
 * changes.
 */
public class ViewfinderView extends View {
    private Rect frame;
    private Paint maskPaint, cornerPaint, borderPaint, textPaint;
    private String hint;

    public ViewfinderView(Context context, Point srcPoint, boolean flashOn) {
        super(context);
        // A plate is about three times as wide as high; the frame takes 80% of the short side.
        int frameWidth = (int) (Math.min(srcPoint.x, srcPoint.y) * 0.8);
        // Example on a 1080x1920 screen: frameWidth = 864, frameHeight = 288, left = (1080 - 864)
        // / 2 = 108, top = (1920 - 288) / 2 = 816; integer division drops any half pixel.
        int frameHeight = frameWidth / 3;
        int left = (srcPoint.x - frameWidth) / 2;
        int top = (srcPoint.y - frameHeight) / 2;
        frame = new Rect(left, top, left + frameWidth, top + frameHeight);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.parseColor("#00C853"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size follows the screen width at 4%, so a 1080 px wide screen gives 43.2 px.
        textPaint.setTextSize(srcPoint.x * 0.04f);
        hint = context.getString(flashOn ? R.string.scan_hint_flash_on : R.string.scan_hint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The mask is four strips rather than one overlay. The top and bottom strips span the full
        // width, and the side strips only run from frame.top to frame.bottom, so no area is
        // painted twice with the semi-transparent colour and the frame itself stays undimmed.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, borderPaint);

        // Each corner is two bars, one along each edge. With a frame height of 288, length = 72
        // and thick = max(4, 288 / 30 = 9) = 9; the 4 px floor keeps the marks visible on small
        // frames.
        int length = frame.height() / 4;
        int thick = Math.max(4, frame.height() / 30);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, cornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, cornerPaint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, cornerPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, cornerPaint);

        // The baseline sits two text sizes below the frame, and with CENTER alignment the hint is
        // centred under the frame.
        canvas.drawText(hint, frame.centerX(), frame.bottom + textPaint.getTextSize() * 2, textPaint);
    }
}
