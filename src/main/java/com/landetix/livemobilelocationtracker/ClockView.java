/*
 * Draws an analog clock face, a centre dot, twelve numerals and hands for the epoch-millisecond
 * value in time. onDraw sizes everything from the view once, then paints the face, centre,
 * numerals and hands in that order with one shared Paint whose settings carry from step to step.
 * No hands appear while time is null.
 */
package com.landetix.livemobilelocationtracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class ClockView extends View {
    private Paint paint;
    private boolean initialized;
    private int width=0;
    private int height;
    private int margin=0;
    private int textSize=0;
    private int padding=0;
    private int handLength=0;
    private int tailLength;
    private int radius=0;
    private int[] numerals = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    private Rect textBounds = new Rect();
    /**
     * Epoch milliseconds to show; the view draws hands only when this is non-null, and assigning
     * it does not itself trigger a redraw.
     */
    public  Long time;
    private void drawCenter(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width/2, height/2, 12, paint);
    }

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawFace(Canvas canvas) {

        // Reset clears the text size and fill style left on the shared paint by the previous
        // frame's numerals and centre dot.
        paint.reset();
        paint.setColor(getResources().getColor(R.color.iconcolor));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The ring sits 10 pixels inside half the shorter side: for a 700 by 700 view with padding
        // 0, margin is 50 and radius 300, so the circle is drawn at 340.
        canvas.drawCircle(width/2, height/2, (radius + margin)-10, paint);

    }
    private void drawHand(Canvas canvas, double loc, boolean isHour) {
        // loc counts sixtieths of a turn from twelve: 0 gives -π/2, straight up on screen, and 15
        // gives 0, pointing right.
        double angle = Math.PI * loc / 30 - Math.PI / 2;
        // In the 700 by 700 example, tailLength 35 and handLength 100 give an hour hand of 165
        // pixels and other hands of 265.
        int handRadius = isHour ? radius - handLength - tailLength : radius - tailLength;
        canvas.drawLine(width/2, height/2, (float) (width/2 + Math.cos(angle) * handRadius),
                (float) (height/2 + Math.sin(angle) * handRadius), paint);
    }
    private void drawHands(Canvas canvas) {

        Calendar c = Calendar.getInstance();
        Date date = new Date();
        if(time!=null) {
            date.setTime(time);
            c.setTimeInMillis(time);
            int hour = date.getHours();

            // The local hour times 5 maps 12 hours onto 60 steps; for example, 3 gives 15,
            // pointing at three. Counts past one turn wrap because cos and sin are periodic.
            drawHand(canvas, hour * 5.0F, true);
            // Whole minutes since the epoch; only the value modulo 60 moves the hand, since the
            // angle repeats every 60 steps.
            drawHand(canvas, (time / 1000 / 60), false);
            drawHand(canvas, (time / 1000), false);
        }
    }
    private void drawNumerals(Canvas canvas) {

        paint.setTextSize(textSize);

        for (int number : numerals) {
            String label = String.valueOf(number);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            double angle = Math.PI / 6 * (number - 3);
            // Subtracting half the text width and adding half its height centres each label on the
            // circle, because drawText places the baseline at y.
            int x = (int) (width/2 + Math.cos(angle) * radius - textBounds.width() / 2);
            int y = (int) (height/2 + Math.sin(angle) * radius + textBounds.height() / 2);
            canvas.drawText(label, x, y, paint);
        }
    }
    private void computeDimensions() {

        height = this.getHeight();
        width = this.getWidth();

        margin = padding + 50;
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        int min = Math.min(height, width);
        radius = min / 2 - margin;
        tailLength = min / 20;
        handLength = min / 7;

        paint = new Paint();
        initialized = true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            computeDimensions();
        }
        drawFace(canvas);
        drawCenter(canvas);
        drawNumerals(canvas);
        drawHands(canvas);
    }
}
