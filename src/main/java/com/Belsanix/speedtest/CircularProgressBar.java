/*
 * Draws a ring-shaped progress indicator. Each setter stores its value and calls invalidate, and
 * onDraw then repaints everything from those fields, laying the ring, arc and text out from the
 * view's current width and height. The paints are set up once in the constructor, with sizes
 * scaled by screen density so they look the same across displays.
 */
package com.Belsanix.speedtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a green arc over the progress, a title in the middle and a subtitle under it.
 */
public class CircularProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private String title = "";
    private String subTitle = "";

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(12 * density);
        ringPaint.setColor(Color.LTGRAY);
        // Copies the ring's style and stroke width so the arc lies exactly over the grey ring. It
        // must follow the ring setup and come before the colour change.
        arcPaint.set(ringPaint);
        arcPaint.setColor(getResources().getColor(R.color.green));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(22 * density);
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setTextSize(14 * density);
        subTitlePaint.setColor(Color.GRAY);
    }

    /**
     * Progress is a percentage: 0 draws no arc and 100 draws a full circle; 25 gives a 90 degree
     * sweep.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the whole stroke width so the stroke, which is centred on the path,
        // stays inside the view. A 12dp stroke at density 2 is 24px, so on a 300px view the oval
        // runs from 24 to 276.
        float inset = ringPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, ringPaint);
        // -90 starts the arc at twelve o'clock. The sweep is divided by 100f, so 33 gives 11880 /
        // 100 = 118.8 degrees rather than a truncated whole number.
        canvas.drawArc(ring, -90, 360 * progress / 100f, false, arcPaint);
        // The title's baseline sits on the vertical centre; the subtitle's baseline is 1.5
        // subtitle text sizes below it.
        canvas.drawText(title, getWidth() / 2f, getHeight() / 2f, titlePaint);
        canvas.drawText(subTitle, getWidth() / 2f, getHeight() / 2f + subTitlePaint.getTextSize() * 1.5f, subTitlePaint);
    }
}
