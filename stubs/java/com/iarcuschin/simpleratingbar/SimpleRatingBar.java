/*
 * A small replacement for the SimpleRatingBar library (com.iarcuschin.simpleratingbar), written for
 * this project because no registry here serves it. It draws five stars on a Canvas, holds a rating
 * from 0 to 5 and lets the user set it by touch, in half-star steps.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws five stars and fills each through a clip rectangle up to its share of the rating, so a
 * rating of 2.5 fills the third star to half its width. It turns a touch's x position into the
 * nearest half star. Unlike the library, which reads its srb_ attributes for star count, step,
 * size and colors, this stub passes attrs only to View, so these stay at the fixed constants.
 */
public class SimpleRatingBar extends View {

    private static final int NUMBER_OF_STARS = 5;
    private static final float STEP = 0.5f;
    private static final int DEFAULT_STAR_SIZE_DP = 24;
    private static final int FILL_COLOR = 0xFFFFC107;
    private static final int EMPTY_COLOR = 0xFFE0E0E0;
    private static final int BORDER_COLOR = 0xFFFFA000;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(EMPTY_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(BORDER_COLOR);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(NUMBER_OF_STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = Math.round(DEFAULT_STAR_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = starSize * NUMBER_OF_STARS + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float starSize = getStarSize();
        if (starSize <= 0) {
            return;
        }
        float top = getPaddingTop();
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float left = getPaddingLeft() + i * starSize;
            buildStar(left, top, starSize);
            canvas.drawPath(starPath, emptyPaint);
            float filled = Math.max(0f, Math.min(1f, rating - i));
            if (filled > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * filled, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(starPath, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Turns an x position into a rating, rounded to the nearest half star. */
    private float ratingAt(float x) {
        float starSize = getStarSize();
        if (starSize <= 0) {
            return rating;
        }
        float raw = (x - getPaddingLeft()) / starSize;
        float rounded = Math.round(raw / STEP) * STEP;
        return Math.max(0f, Math.min(NUMBER_OF_STARS, rounded));
    }

    private float getStarSize() {
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUMBER_OF_STARS;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height);
    }

    /** A five-pointed star inside the square at (left, top) with the given size. */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float centerX = left + size / 2f;
        float centerY = top + size / 2f;
        float outer = size / 2f * 0.95f;
        float inner = outer * 0.4f;
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
