/*
 * Makes a Glide view target always report a square size. The side is the smaller measured side,
 * replaced by the screen's short side when it exceeds 80% of that side.
 */
package com.edu.base.base.glide;

import android.graphics.Point;
import android.view.View;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.edu.base.base.utils.DimensionUtil;

public abstract class SmartViewTarget<T extends View, Z> extends ViewTarget<T, Z> {

    int screenShortSideLen;

    public SmartViewTarget(T view) {
        super(view);
        Point point = new Point();
        DimensionUtil.getScreenSize(view.getContext(), point);
        screenShortSideLen = Math.min(point.x, point.y);
    }

    @Override
    public void getSize(final SizeReadyCallback cb) {
        super.getSize(new SizeReadyCallback() {
            @Override
            public void onSizeReady(int shortSideLen, int longSideLen) {
                // Example with a 1080-pixel screen short side: measured 900×1200 gives 900, and
                // 900*10 = 9000 > 8640, so 1080×1080 is reported, while 800 gives 8000 and stays
                // 800×800.
                shortSideLen = Math.min(shortSideLen, longSideLen);
                // A square size above 80% of the screen's short side becomes exactly that side.
                if (shortSideLen != screenShortSideLen && shortSideLen * 10 > screenShortSideLen * 8) {
                    shortSideLen = screenShortSideLen;
                }
                cb.onSizeReady(shortSideLen, shortSideLen);
            }
        });
    }
}
