/*
 * Shows a centered dialog with a progress indicator and optional label and details text. Chained
 * setters either change the outer object or pass the value to the inner HudDialog. The dialog
 * reads the outer fields dimAmount, backgroundColor, cornerRadius, indicatorColor and maxProgress
 * only in onCreate, which runs on the first show, so those values must be set before then. show
 * can defer display through a Handler. dismiss sets a flag and clears pending callbacks, so a
 * delayed show that has not fired yet never appears.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressWarnings("unused")
public class KProgressHUD {

    /**
     * Each value is mapped to one indicator view class in setStyle.
     */
    public static enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private Context context;
    private HudDialog hud;
    private boolean cancellable;
    /**
     * Copied into the window attributes in onCreate; the default of 0 keeps the dim flag set but
     * dims nothing.
     */
    private float dimAmount;
    private int indicatorColor;
    /**
     * Applied only when the current custom view is a ProgressView.
     */
    private int maxProgress;
    private int backgroundColor;
    private float cornerRadius;

    /**
     * Zero shows at once; any other value waits that many milliseconds.
     */
    private int showDelayMillis;
    /**
     * Non-null only while a delayed show may still be pending; dismiss clears it.
     */
    private Handler handler;
    /**
     * Read by the delayed runnable so a dismiss during the delay cancels the show.
     */
    private boolean dismissed;

    /**
     * Builds the dialog right away, but its views are not inflated until onCreate. The context
     * must be non-null because its resources are read here. Ending with setStyle makes the spinner
     * the default indicator.
     */
    public KProgressHUD(Context context) {
        this.context = context;
        hud = new HudDialog(context);
        dimAmount = 0;
        backgroundColor = context.getResources().getColor(R.color.kprogresshud_default_color);
        indicatorColor = Color.WHITE;
        maxProgress = 1;
        cornerRadius = 10;
        cancellable = true;
        showDelayMillis = 0;
        dismissed = false;

        setStyle(Style.SPIN_INDETERMINATE);
    }

    /**
     * Specify the HUD style.
     *
     * @param style SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, or
     * BAR_DETERMINATE.
     */
    public KProgressHUD setStyle(Style style) {
        // Each call creates a fresh view. The dialog records it and swaps it in only if it is
        // already showing.
        View view = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                view = new SpinView(context);
                break;
            case PIE_DETERMINATE:
                view = new PieView(context);
                break;
            case ANNULAR_DETERMINATE:
                view = new AnnularView(context);
                break;
            case BAR_DETERMINATE:
                view = new BarView(context);
                break;
        }
        hud.setCustomView(view);
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        // Passed straight to the dialog, which decides whether back press cancels it; any cancel
        // listener is cleared.
        hud.setCancelable(isCancellable);
        hud.setOnCancelListener(null);
        return this;
    }

    /**
     * Show the HUD. This method has no effect if called when the HUD is already showing.
     */
    public KProgressHUD show() {
        // isShowing is still false while a delayed show is pending, so this guard does not cover
        // that window.
        if (!isShowing()) {
            // Reset so that an earlier dismiss does not suppress this new show.
            dismissed = false;
            if (showDelayMillis == 0) {
                hud.show();
            } else {
                // A Handler built without arguments binds to the calling thread's Looper, so a
                // delayed show must be requested from a thread that has one.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with a 500 ms delay and dismiss at 200 ms, dismissed is true
                        // here, so nothing appears even if the callback slipped through.
                        if (null != hud && !dismissed) hud.show();
                    }
                }, showDelayMillis);
            }
        }
        return this;
    }

    /**
     * Dismiss the HUD if it is currently showing.
     */
    public void dismiss() {
        // Set before anything else so a delayed runnable already queued sees it.
        dismissed = true;
        // Dismissed while the activity is finishing too, so a dismiss from its finish or destroy
        // path leaves no window behind.
        if (context != null) {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        }
        if (null != handler) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * A convenience factory method for creating an instance of KProgressHUD.
     *
     * @param context context
     * @return an instance of KProgressHUD
     */
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * Sets the label text.
     */
    public KProgressHUD setLabel(String label) {
        hud.setLabel(label);
        return this;
    }

    /**
     * Query the visibility state of this dialog.
     *
     * @return true if this dialog is visible to the user
     */
    public boolean isShowing() {
        // False before the first show and during a show delay.
        return hud != null && hud.isShowing();
    }

    /**
     * Non-static inner class, so onCreate and initViews can read the outer configuration fields
     * directly.
     */
    private class HudDialog extends Dialog {
        private View customView;
        private TextView label;
        private TextView details;
        private BackgroundLayout backgroundLayout;
        private FrameLayout container;
        private IndicatorView indicatorView;
        private ProgressView progressView;

        /**
         * Kept so text set before the views exist can be applied by initViews.
         */
        private String labelText;
        private String detailsText;
        /**
         * Sizes in dp; a width of 0 leaves the layout's own size.
         */
        private int width;
        private int height;
        private int labelColor = Color.WHITE;
        private int detailsColor = Color.WHITE;

        public HudDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because the window rejects feature requests after
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);
            Window window = getWindow();
            // A transparent window leaves only the rounded BackgroundLayout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // Outside touches never cancel; back press still follows setCancelable.
            setCanceledOnTouchOutside(false);
            initViews();

        }

        /**
         * Looks up the inflated views and pushes onto them all state recorded before onCreate.
         */
        private void initViews() {
            backgroundLayout = (BackgroundLayout) findViewById(R.id.background);
            backgroundLayout.setBaseColor(backgroundColor);
            backgroundLayout.setCornerRadius(cornerRadius);
            if (width != 0) {
                updateBackgroundSize();
            }
            container = (FrameLayout) findViewById(R.id.container);
            // Does nothing when no custom view has been set.
            addCustomView(customView);
            if (indicatorView != null) {
                indicatorView.setColor(indicatorColor);
            }
            if (progressView != null) {
                progressView.setMax(maxProgress);
            }
            label = (TextView) findViewById(R.id.label);
            setLabelAndColor(labelText, labelColor);
            details = (TextView) findViewById(R.id.details_label);
            setDetailsAndColor(detailsText, detailsColor);
        }

        private void addCustomView(View customView) {
            if (null == customView) return;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(customView, params);
        }

        private void updateBackgroundSize() {
            ViewGroup.LayoutParams params = backgroundLayout.getLayoutParams();
            // Converts the stored dp sizes to pixels for this context's display.
            params.width = DimensionUtil.dpToPx(width, getContext());
            params.height = DimensionUtil.dpToPx(height, getContext());
            backgroundLayout.setLayoutParams(params);
        }

        public void setCustomView(View customView) {
            // A null view is ignored and the previous one stays. One view can fill both the
            // indicator and the progress role.
            if (customView != null) {
                if (customView instanceof IndicatorView) {
                    indicatorView = (IndicatorView) customView;
                }
                if (customView instanceof ProgressView) {
                    progressView = (ProgressView) customView;
                }
                this.customView = customView;
                // Before the first show the container does not exist, so the view is only recorded
                // and initViews adds it later.
                if (isShowing()) {
                    container.removeAllViews();
                    addCustomView(customView);
                }
            }
        }

        public void setLabel(String label) {
            this.labelText = label;
            // Before onCreate the text is kept only in labelText, and initViews applies it later.
            if (this.label != null) {
                if (label != null) {
                    this.label.setText(label);
                    this.label.setVisibility(View.VISIBLE);
                } else {
                    this.label.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A null label hides the view; the color is still stored for later use.
         */
        public void setLabelAndColor(String label, int labelColor) {
            this.labelText = label;
            this.labelColor = labelColor;
            if (this.label != null) {
                if (label != null) {
                    this.label.setText(label);
                    this.label.setTextColor(labelColor);
                    this.label.setVisibility(View.VISIBLE);
                } else {
                    this.label.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same pattern as the label: the values are stored first, then applied only if the details
         * view exists.
         */
        public void setDetailsAndColor(String details, int detailsColor) {
            this.detailsText = details;
            this.detailsColor = detailsColor;
            if (this.details != null) {
                if (details != null) {
                    this.details.setText(details);
                    this.details.setTextColor(detailsColor);
                    this.details.setVisibility(View.VISIBLE);
                } else {
                    this.details.setVisibility(View.GONE);
                }
            }
        }

    }


}
