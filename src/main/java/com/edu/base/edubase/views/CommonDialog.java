package com.edu.base.edubase.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.base.base.utils.RxBus;
import com.edu.base.edubase.R;
import com.edu.base.edubase.commands.DismissCommand;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The app's dialog: ConcealTextView's title, text and left/right buttons, plus a single main
 * button (the right button alone) and a slot where a custom view replaces the text. The title
 * shows only once it is set. The setters used in chains return CommonDialog.
 */
public class CommonDialog extends ConcealTextView {

    private View mContentView;
    private Subscription mSubscription;

    protected CommonDialog(Context context) {
        super(context);
        getTitleTextView().setVisibility(View.GONE);
    }

    public static CommonDialog createDialog(Context context) {
        return new CommonDialog(context);
    }

    /**
     * Dismisses this dialog when a DismissCommand is posted on RxBus, until it is dismissed.
     */
    public CommonDialog setupSubscription() {
        if (mSubscription == null) {
            mSubscription = RxBus.getDefault().register(DismissCommand.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DismissCommand>() {
                        @Override
                        public void call(DismissCommand command) {
                            dismiss();
                        }
                    });
        }
        return this;
    }

    @Override
    public void dismiss() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.dismiss();
    }

    public CommonDialog setContentView(View view) {
        return setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view takes the place of the text, in the text's parent.
     */
    public CommonDialog setContentView(View view, LinearLayout.LayoutParams params) {
        TextView text = (TextView) dialog.findViewById(R.id.conceal_content);
        ViewGroup parent = (ViewGroup) text.getParent();
        if (mContentView != null) {
            parent.removeView(mContentView);
        }
        text.setVisibility(View.GONE);
        parent.addView(view, parent.indexOfChild(text) + 1, params);
        mContentView = view;
        return this;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * The main button is the right button shown alone.
     */
    public CommonDialog setMainButtonText(int resId) {
        dialog.findViewById(R.id.left_button).setVisibility(View.GONE);
        setRightButtonText(resId);
        return this;
    }

    public CommonDialog setMainButtonAction(OnActionListener action) {
        setRightButtonAction(action);
        return this;
    }

    @Override
    public CommonDialog setTitleText(String text) {
        super.setTitleText(text);
        getTitleTextView().setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public CommonDialog setTitleText(int resId) {
        super.setTitleText(resId);
        getTitleTextView().setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public CommonDialog setText(String text) {
        super.setText(text);
        return this;
    }

    @Override
    public CommonDialog setText(int resId) {
        super.setText(resId);
        return this;
    }

    @Override
    public CommonDialog setTextSize(float size) {
        super.setTextSize(size);
        return this;
    }

    @Override
    public CommonDialog setOwnerActivity(Activity activity) {
        super.setOwnerActivity(activity);
        return this;
    }

    @Override
    public CommonDialog setWrapContentWidth() {
        super.setWrapContentWidth();
        return this;
    }
}
