package com.yy.android.tutor;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's fix for a WebView's size: Robolectric's WebView provider measures and frames it to
 * nothing, where Android's fills the space its layout gives it. The web fragments load their page
 * only once the WebView has a size. Registered for all runs in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowLaidOutWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(AsView.class, realWebView).onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(AsView.class, realWebView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface AsView {
        @Direct
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
