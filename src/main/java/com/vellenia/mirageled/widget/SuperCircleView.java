/*
 * Draws a colour wheel in two layers and turns each touch into a colour. A sweep gradient gives
 * the hue ring, and a white-to-transparent radial overlay fades it toward white at the centre.
 * onSizeChanged must run before onDraw so both shaders exist. onTouchEvent computes the colour
 * from the touch geometry alone, using the same angle-to-hue mapping as the sweep. It pushes the
 * colour to the single registered listener on every down and move event.
 */
package com.vellenia.mirageled.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle is the hue (red at 3 o'clock, clockwise), the distance from the
 * centre the saturation (white at the centre). A touch or drag reports the colour under the finger.
 */
public class SuperCircleView extends View {

    public interface OnColorChangedListener {
        void onColorChange(int color);
    }

    /**
     * There are seven stops, with red repeated at the end, so the sweep closes without a seam
     * where 0° meets 360°. Evenly spaced stops put yellow at 60°, green at 120° and so on,
     * matching HSV hue.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;

    public SuperCircleView(Context context) {
        super(context);
    }

    public SuperCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f;
        huePaint.setShader(new SweepGradient(cx, cy, HUES, null));
        // RadialGradient rejects a radius of zero or less, so the white overlay is built only once
        // the view has a real size. onDraw returns early in that case.
        if (radius > 0) {
            satPaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, Color.TRANSPARENT,
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The hue ring is drawn first and the radial overlay on top, which is what fades the
        // colour toward white at the centre.
        canvas.drawCircle(cx, cy, radius, huePaint);
        canvas.drawCircle(cx, cy, radius, satPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // Screen y grows downward, so atan2 gives angles running clockwise from 3 o'clock. For
            // example, a touch straight below the centre gives 90°, and one to the left gives
            // 180°, which is cyan.
            float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (hue < 0) {
                hue += 360f;
            }
            // Adding 360 to a tiny negative angle can round to exactly 360f. Folding that to 0
            // keeps the hue in [0, 360).
            if (hue >= 360f) {
                hue = 0f;
            }
            // Saturation is the distance from the centre divided by the radius, capped at 1.
            // Touches beyond the circle, such as in the corners of a non-square view, therefore
            // give full saturation. A zero radius gives 0.
            float sat = radius > 0 ? Math.min(1f, (float) Math.hypot(dx, dy) / radius) : 0f;
            // Value is fixed at 1, so the wheel never produces a darker colour.
            int color = Color.HSVToColor(new float[]{hue, sat, 1f});
            if (listener != null) {
                listener.onColorChange(color);
            }
        }
        // Every event is consumed so the view keeps receiving the move events of a drag. Up and
        // cancel are consumed without reporting a colour.
        return true;
    }
}
