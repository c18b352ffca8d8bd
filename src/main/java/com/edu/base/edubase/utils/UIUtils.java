/*
 * Static helpers for shrinking a TextView's font to fit a width and for dp/px conversion, all
 * reading display density from the given Context's resources.
 */
package com.edu.base.edubase.utils;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

import com.edu.base.base.utils.StringUtils;

public class UIUtils {

    /**
     * 根据指定宽度缩小字体大小，最小不低于5
     *
     * @param tv             要适配的TextView
     * @param text           要展示的文字
     * @param maxWidth       最大宽度
     * @param testFontSizeSp 初始测试的字体大小
     * @param paddingDp      左右还要预留的边距
     * @return 文字为空或最大宽度无效时返回false，否则返回true
     */
    public static boolean refitText(TextView tv, String text, int maxWidth, float testFontSizeSp, float paddingDp) {
        if (StringUtils.isEmpty(text) || maxWidth <= 0) {
            return false;
        }

        int paddingPx = UIUtils.dp2px(tv.getContext(), paddingDp);
        TextPaint textPaint = tv.getPaint();
        // Shrinks by 1 sp per pass: starting at 8 it measures at 8, 7 and 6, then stops once the
        // size would reach 5, leaving the view at 6 sp and still returning true. Only the text
        // size changes; the text is measured but not set on the view.
        while (true) {
            tv.setTextSize(testFontSizeSp);
            // The paint reflects the size just set, so the measured width is in pixels and
            // compares directly with maxWidth plus the converted padding.
            float measureTextLength = textPaint.measureText(text);
            if (measureTextLength + paddingPx <= maxWidth) {
                return true;
            }
            testFontSizeSp--;
            if (testFontSizeSp > 5) {
                tv.setTextSize(testFontSizeSp);
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 7 dp at density 1.5 gives 10.5 + 0.5 =
        // 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 11 px at density 1.5 gives 7.33 + 0.5, truncated to 7 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
