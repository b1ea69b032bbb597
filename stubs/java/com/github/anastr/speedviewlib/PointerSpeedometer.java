/*
 * Stand-in for the speedometer view, which no registry serves: a View that keeps the speed it is
 * set to and draws a pointer at it over a half-circle dial from 0 to 240, the range of
 * Loku_MainActivity.getPositionByRate.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointerSpeedometer extends View {
    private static final float MAX_SPEED = 240;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setSpeedAt(float speed) {
        this.speed = Math.max(0, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 8;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        double angle = Math.PI * (1 - speed / MAX_SPEED);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(angle)), cy - (float) (r * Math.sin(angle)), paint);
    }
}
