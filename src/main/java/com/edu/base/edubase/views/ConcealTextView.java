/*
 * Shows a modal dialog with a title, a content text and two buttons, all taken from one layout.
 * The constructor builds the dialog and looks up its views at once. Callers then chain setters,
 * each of which returns this, and finish with show(). Both buttons only dismiss the dialog by
 * default. setLeftButtonAction and setRightButtonAction replace that with a listener that first
 * reports the button code and then dismisses. destroyDialog offers a null-tolerant way to close an
 * instance.
 */
package com.edu.base.edubase.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.base.base.utils.DimensionUtil;
import com.edu.base.base.utils.ImeUtil;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.R;

public class ConcealTextView {
    /**
     * These codes are passed to OnActionListener.
     */
    public static final int BUTTON_LEFT_CLICKED = DialogInterface.BUTTON_NEGATIVE;
    /**
     * Left and right reuse the DialogInterface negative and positive codes, so a listener can
     * compare against either set.
     */
    public static final int BUTTON_RIGHT_CLICKED = DialogInterface.BUTTON_POSITIVE;

    /**
     * Created once in the constructor; every setter writes either to this dialog or to views found
     * inside its layout.
     */
    protected Dialog dialog;
    /**
     * The default listener on both buttons; it only closes the dialog, and each button's copy is
     * replaced by its own set...ButtonAction call.
     */
    private View.OnClickListener dismissAction;
    private Button leftButton;
    private Button rightButton;
    private TextView textView;
    private TextView titleTextView;

    /**
     * Protected, so instances come from createConcealTextView or from subclasses; view lookup runs
     * here, so every setter can be used before show().
     */
    protected ConcealTextView(Context context) {
        this.dialog = new Dialog(context, R.style.common_dialog);
        this.initView();
    }

    private void initView() {
        // The content view must be set before the window layout and the findViewById calls below,
        // which search this layout.
        this.dialog.setContentView(R.layout.conceal_text_view);
        // The dialog spans the full width and its height fits the content.
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts fully modal: neither outside touches nor the back key close it until
        // setCloseOnTouchOutside or setCancelable changes that.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        this.titleTextView = (TextView) this.dialog.findViewById(R.id.conceal_title);
        this.textView = (TextView) this.dialog.findViewById(R.id.conceal_content);
        this.leftButton = (Button) this.dialog.findViewById(R.id.left_button);
        this.rightButton = (Button) this.dialog.findViewById(R.id.right_button);
        this.dismissAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        this.leftButton.setOnClickListener(this.dismissAction);
        this.rightButton.setOnClickListener(this.dismissAction);
    }

    /**
     * True only while the dialog is showing and any owner that is a BaseActivity is neither
     * UI-destroyed nor finishing; with no owner, or an owner of another type, a showing dialog
     * counts as valid.
     */
    public boolean isValid() {
        if (this.dialog != null && this.dialog.isShowing()) {
            Activity activity = this.dialog.getOwnerActivity();
            if (activity == null || !(activity instanceof BaseActivity) || (!((BaseActivity) activity).isUiDestroyed() && !activity.isFinishing())) {
                return true;
            }
            return false;
        }
        return false;
    }

    public ConcealTextView setWidthPer(float widthPer) {
        // Multiplies the screen width in pixels by the fraction, e.g. 1080 × 0.8 = 864, truncates
        // it to an int and stores it in the window attributes.
        this.dialog.getWindow().getAttributes().width = (int) (this.dialog.getContext().getResources().getDisplayMetrics().widthPixels * widthPer);
        return this;
    }

    public ConcealTextView setTextMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Builds fresh params instead of editing the current ones, so any other layout settings on
        // the content view are replaced; margins are given in dp and converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DimensionUtil.dipToPx(this.dialog.getContext(), leftMargin), DimensionUtil.dipToPx(this.dialog.getContext(), topMargin), DimensionUtil.dipToPx(this.dialog.getContext(), rightMargin), DimensionUtil.dipToPx(this.dialog.getContext(), bottomMargin));
        this.textView.setLayoutParams(params);
        return this;
    }

    public ConcealTextView setTextPadding(int padding) {
        // The single dp value is converted once and used for all four sides.
        int length = DimensionUtil.dipToPx(this.dialog.getContext(), padding);
        this.textView.setPadding(length, length, length, length);
        return this;
    }

    public void dismiss() {
        // The keyboard is hidden for the focused view before the dialog is dismissed, while that
        // view is still attached.
        ImeUtil.hideIME(this.dialog.getContext(), this.dialog.getCurrentFocus());
        this.dialog.dismiss();
    }

    private void cutTopMargin(View view) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = 0;
        view.requestLayout();
    }

    public static ConcealTextView createConcealTextView(Context context) {
        return new ConcealTextView(context);
    }

    /**
     * Ignores a null instance; otherwise it goes through dismiss(), so the keyboard is hidden as
     * well.
     */
    public static void destroyDialog(ConcealTextView ct) {
        if (ct != null) {
            ct.dismiss();
        }
    }

    public TextView getTitleTextView() {
        return this.titleTextView;
    }

    public ConcealTextView setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public ConcealTextView setCloseOnTouchOutside(boolean closeOnTouchOutside) {
        this.dialog.setCanceledOnTouchOutside(closeOnTouchOutside);
        return this;
    }

    public ConcealTextView setFixedContentWidth(int width) {
        // The width is in pixels and is used as given, without dp conversion; it overrides the
        // MATCH_PARENT width set in initView.
        this.dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ConcealTextView setGravity(int gravity) {
        this.dialog.getWindow().setGravity(gravity);
        return this;
    }

    public ConcealTextView setLeftButtonAction(OnActionListener action) {
        // Replaces the default dismiss-only listener; with a null action the button still just
        // dismisses.
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onAction(ConcealTextView.BUTTON_LEFT_CLICKED);
                }
                dismiss();
            }
        });
        return this;
    }

    public ConcealTextView setLeftButtonText(String text) {
        this.leftButton.setText(text);
        return this;
    }

    public ConcealTextView setLeftButtonText(int resId) {
        this.leftButton.setText(resId);
        return this;
    }

    /**
     * Installs the shared link movement method so that links in the content text respond to taps;
     * setTextMovementMethod accepts any other method.
     */
    public ConcealTextView setMovementMethod() {
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public ConcealTextView setOwnerActivity(Activity activity) {
        this.dialog.setOwnerActivity(activity);
        return this;
    }

    public ConcealTextView setRightButtonAction(final OnActionListener action) {
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onAction(ConcealTextView.BUTTON_RIGHT_CLICKED);
                }
                dismiss();
            }
        });
        return this;
    }

    public ConcealTextView setRightButtonText(String text) {
        this.rightButton.setText(text);
        return this;
    }

    public ConcealTextView setRightButtonText(int resId) {
        this.rightButton.setText(resId);
        return this;
    }

    public ConcealTextView setText(CharSequence text) {
        this.textView.setText(text);
        return this;
    }

    public ConcealTextView setText(String text) {
        this.textView.setText(text);
        return this;
    }

    public ConcealTextView setText(int resId) {
        this.textView.setText(resId);
        return this;
    }

    public ConcealTextView setTextGravity(int gravity) {
        this.textView.setGravity(gravity);
        return this;
    }

    public ConcealTextView setTextMovementMethod(MovementMethod method) {
        this.textView.setMovementMethod(method);
        return this;
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels.
     */
    public ConcealTextView setTextSize(float size) {
        this.textView.setTextSize(size);
        return this;
    }

    public ConcealTextView setTitleText(String text) {
        this.titleTextView.setText(text);
        return this;
    }

    public ConcealTextView setTitleText(int resId) {
        this.titleTextView.setText(resId);
        return this;
    }

    public ConcealTextView setWrapContentWidth() {
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /**
     * Setters called after this still change the visible views.
     */
    public void show() {
        this.dialog.show();
    }

    /**
     * Receives BUTTON_LEFT_CLICKED or BUTTON_RIGHT_CLICKED just before the dialog is dismissed.
     */
    public interface OnActionListener {
        void onAction(int button);
    }
}
