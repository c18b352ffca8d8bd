/*
 * Draws a bitmap with rounded corners. The constructor sets up two paints: one fills with the
 * bitmap through a clamped shader, and the other uses the corner colour. onBoundsChange must run
 * before draw. It stretches the shader over the bounds and builds the corner path. Until then
 * mRect is empty and nothing is drawn. draw fills the rounded rect from the shader, then paints
 * the corners only when the corner colour is not fully transparent.
 */
package com.edu.base.base.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws the bitmap stretched over its bounds with corners rounded by radius (px); the cut-off
 * corners are painted in roundingColor (0 leaves them transparent). Its intrinsic size is the
 * bitmap's size at targetDensity.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final float mRadius;
    private final int mWidth;
    private final int mHeight;
    private final BitmapShader mShader;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mCorners = new Path();

    public RoundedDrawable(Bitmap bitmap, float radius, int roundingColor, int targetDensity) {
        mBitmap = bitmap;
        mRadius = radius;
        mWidth = bitmap.getScaledWidth(targetDensity);
        mHeight = bitmap.getScaledHeight(targetDensity);
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
        mCornerPaint.setColor(roundingColor);
        // With even-odd fill, the full rect plus the rounded rect cancel out inside the rounded
        // shape, so the path covers only the four corner areas.
        mCorners.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mRect.set(bounds);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own and does not keep the aspect ratio. For example, a
        // 100x50 bitmap in 200x200 bounds is scaled by 2 across and 4 down.
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRect, Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(matrix);
        mCorners.reset();
        mCorners.addRect(mRect, Path.Direction.CW);
        mCorners.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        // A rounding colour with alpha 0, such as 0, skips the corner path.
        if (mCornerPaint.getAlpha() != 0) {
            canvas.drawPath(mCorners, mCornerPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the bitmap paint takes this alpha, so the corners keep the alpha of roundingColor.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
