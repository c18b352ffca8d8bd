/*
 * A dot indicator that steps through evenly spaced positions on a timer, drawing one dot per
 * frame. The constructor reads colour, radius, count, delay and an optional background from XML
 * attributes, raising count to at least 3 and delay to at least 300 ms. Each onDraw paints the
 * background sized to the view, draws the dot for currentDot, advances currentDot and schedules
 * the next frame. Mid-cycle frames invalidate only the next dot's box; after the last dot,
 * currentDot returns to 0 and the whole view is invalidated.
 */
package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.yy.android.tutor.stuonetoone.R;

public class RunningDotsBar extends View {
    public RunningDotsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunningDotsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RunningDotsBar);
        int dotColor = a.getColor(R.styleable.RunningDotsBar_dotColor, 0);
        int backgroundResId = a.getResourceId(R.styleable.RunningDotsBar_dotsBackground, 0);
        dotRadius = a.getDimensionPixelSize(R.styleable.RunningDotsBar_dotRadius, 0);
        dotCount = a.getInt(R.styleable.RunningDotsBar_dotCount, 3);
        dotCount = (dotCount < 3) ? 3 : dotCount;
        delay = a.getInt(R.styleable.RunningDotsBar_dotDelay, 300);
        a.recycle();
        // The drawable is loaded after recycle because only the resource id is needed from the
        // TypedArray; an id of 0 means no background is drawn.
        backgroundDrawable = (backgroundResId == 0) ? null : getResources().getDrawable
                (backgroundResId);
        delay = (delay < 300) ? 300 : delay;

        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        if (backgroundDrawable != null) {
            Rect r = backgroundDrawable.getBounds();
            // Bounds are reset only when they differ from the view size, so the drawable matches
            // the view after a resize.
            if (r.left != 0 || r.top != 0 || r.right != viewWidth || r.bottom != viewHeight)
                backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
            float cr = viewHeight / 2.0f;
            // A cornerRadius of -1 marks a background that is not a GradientDrawable, so the check
            // is skipped on later frames. Otherwise the corners are reset to half the height
            // whenever that value changes by more than 0.05, e.g. height 40 gives radius 20.
            if (cornerRadius > -0.05f && Math.abs(cornerRadius - cr) > 0.05f) {
                if (backgroundDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) backgroundDrawable).setCornerRadius(cr);
                    cornerRadius = cr;
                } else {
                    cornerRadius = -1.0f;
                }
            }
            backgroundDrawable.draw(canvas);
        }

        // Positions divide the width into dotCount + 1 gaps; with width 400 and 3 dots, baseX is
        // 100 and dots sit at x = 100, 200, 300.
        float baseX = viewWidth / (dotCount + 1.0f);
        float cx = baseX * currentDot;
        float cy = viewHeight / 2.0f;
        // Position 0 is the empty frame at the start of each cycle, so no dot is drawn.
        if (currentDot > 0) {
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }

        ++currentDot;
        if (currentDot > dotCount) {
            currentDot = 0;
            postInvalidateDelayed(delay);
        } else {
            cx = baseX * currentDot;
            // The invalidated rectangle is the next dot's bounding box, widened by 1 px each side
            // to cover anti-aliased edges lost when casting to int.
            int l = (int) (cx - dotRadius) - 1;
            int t = (int) (cy - dotRadius) - 1;
            int r = (int) (cx + dotRadius) + 1;
            int b = (int) (cy + dotRadius) + 1;
            postInvalidateDelayed(delay, l, t, r, b);
        }
    }

    private float dotRadius;
    private int dotCount;
    private int delay;
    private final Paint paint = new Paint();
    private int currentDot = 0;
    private Drawable backgroundDrawable;
    private float cornerRadius = 0.0f;
}
