/* Stand-in for the colour picker library com.flask.colorpicker, which no registry serves: only the members ChoosePhotoActivity uses. */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of colour dots: the hue goes round, the saturation grows outwards, all at the chosen
 * lightness. A touch selects the nearest dot.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x, y, radius, hue, saturation of every dot, laid out in onSizeChanged. */
    private final ArrayList<float[]> dots = new ArrayList<float[]>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private float lightness = 1f;
    private int selectedColor = Color.WHITE;
    private float[] selectedDot;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        layoutDots(getWidth(), getHeight());
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        layoutDots(getWidth(), getHeight());
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Takes a colour given from outside (initial colour, typed colour) as the selection. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        // Unlike the library, which marks the wheel dot nearest to a colour set from outside, the
        // stub clears the mark, so no ring is drawn until the wheel is touched.
        selectedDot = null;
        invalidate();
    }

    public float getLightness() {
        return lightness;
    }

    /** Changes the lightness of the wheel and of the selected colour. */
    public void setLightness(float lightness) {
        this.lightness = lightness;
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        hsv[2] = lightness;
        select(Color.HSVToColor(Color.alpha(selectedColor), hsv));
    }

    private void select(int color) {
        selectedColor = color;
        invalidate();
        if (listener != null)
            listener.onColorSelected(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutDots(w, h);
    }

    private void layoutDots(int w, int h) {
        dots.clear();
        float radius = Math.min(w, h) / 2f;
        float step = radius / density;
        for (int r = 0; r < density; r++) {
            float distance = r * step;
            float saturation = r / (float) (density - 1);
            int count = r == 0 ? 1 : (int) (2 * Math.PI * distance / step);
            float size = step / 2 * (wheelType == WHEEL_TYPE.FLOWER ? 0.5f + 0.5f * saturation : 0.9f);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                dots.add(new float[]{w / 2f + (float) (distance * Math.cos(angle)),
                        h / 2f + (float) (distance * Math.sin(angle)), size,
                        (float) Math.toDegrees(angle), saturation});
            }
        }
        invalidate();
    }

    private int colorOf(float[] dot) {
        return Color.HSVToColor(new float[]{dot[3], dot[4], lightness});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] dot : dots) {
            paint.setColor(colorOf(dot));
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
        }
        if (selectedDot != null) {
            ring.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(selectedDot[0], selectedDot[1], selectedDot[2] + ring.getStrokeWidth(), ring);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] nearest = null;
        float best = Float.MAX_VALUE;
        for (float[] dot : dots) {
            float dx = dot[0] - event.getX(), dy = dot[1] - event.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = dot;
            }
        }
        if (nearest != null) {
            selectedDot = nearest;
            select(colorOf(nearest));
        }
        return true;
    }
}
