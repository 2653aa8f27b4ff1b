/*
 * Draws four circles whose positions are computed from the current time, and keeps redrawing
 * itself while started. start records the start time and schedules run through the drawable's
 * callback. Each run invalidates the drawable and schedules the next frame 16 ms later. draw turns
 * the elapsed time into a phase of the 1600 ms cycle to place the circles. stop clears the flag
 * and the pending run, after which draw shows the phase-0 pose.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate progress drawable: four coloured circles turn around the centre while moving
 * apart and together again. It animates itself once started (ProgressBar starts it).
 */
public class ChromeFloatingCirclesDrawable extends Drawable implements Animatable, Runnable {

    private static final int[] COLORS = {0xFFC93437, 0xFF375BF1, 0xFFF7D23E, 0xFF34A350};
    private static final long FRAME_MS = 16;
    private static final long CYCLE_MS = 1600;

    public static class Builder {

        /**
         * The context is not used; build only creates a new drawable.
         */
        public Builder(Context context) {
        }

        public Drawable build() {
            return new ChromeFloatingCirclesDrawable();
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private long startTime;
    private boolean running;

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Half the smaller side, so the pattern fits in a square; for example, 100 x 80 bounds
        // give size 40 and circles of radius 10.
        float size = Math.min(b.width(), b.height()) / 2f;
        float circle = size / 4;
        float phase = running ? (SystemClock.uptimeMillis() - startTime) % CYCLE_MS / (float) CYCLE_MS : 0;
        double turn = 2 * Math.PI * phase;
        // The distance swings between 35% and 100% of size - circle twice per cycle, because |sin|
        // peaks at one quarter and three quarters of the turn; with size 40 that is 10.5 to 30.
        float distance = (size - circle) * (0.35f + 0.65f * (float) Math.abs(Math.sin(turn)));
        for (int i = 0; i < COLORS.length; i++) {
            // Spaces the circles a quarter turn apart.
            double angle = turn + i * Math.PI / 2;
            paint.setColor(COLORS[i]);
            // setColor replaces the alpha with the colour's own, so the drawable's alpha must be
            // applied after it.
            paint.setAlpha(alpha);
            canvas.drawCircle(b.exactCenterX() + distance * (float) Math.cos(angle),
                    b.exactCenterY() + distance * (float) Math.sin(angle), circle, paint);
        }
    }

    @Override
    public void start() {
        // The guard keeps a second start from resetting the phase or queueing a second frame loop.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, startTime + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // A run that was already queued when stop was called does nothing, which ends the loop.
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
