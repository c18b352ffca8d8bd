/*
 * A load-state view with three fixed states: Loading, Success and Failed. When inflated from XML
 * it builds a StateInfo for each state, fills in tips, a retry button and icons from the
 * attributes that are set, and registers all three with the base class. Callers switch states by
 * enum, and the enum's name is the key passed to the base class's setLoadState(String).
 */
package com.edu.base.edubase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.edu.base.edubase.R;

public class SimpleLoadStateView extends BaseLoadStateView {

    public enum State {
        Loading,
        Success,
        Failed
    }

    public SimpleLoadStateView(Context context) {
        super(context);
    }

    public SimpleLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLoadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleLoadStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(AttributeSet attrs) {
        super.initView(attrs);
        if (attrs != null) {
            // Array slots are fixed: 0 Loading, 1 Success, 2 Failed; Success starts with GONE and
            // the other two with VISIBLE.
            StateInfo[] stateInfoList = new StateInfo[3];
            stateInfoList[0] = new StateInfo(SimpleLoadStateView.State.Loading.name(), VISIBLE);
            stateInfoList[1] = new StateInfo(SimpleLoadStateView.State.Success.name(), GONE);
            stateInfoList[2] = new StateInfo(SimpleLoadStateView.State.Failed.name(), VISIBLE);

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleLoadStateView);

            // Only attributes actually set in XML are visited, so tips, button text and icons that
            // are not set keep their StateInfo defaults.
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attrId = a.getIndex(i);
                if (attrId == R.styleable.SimpleLoadStateView_successTips) {
                    stateInfoList[1].setHasTips(true).setTipsText(a.getText(attrId).toString());
                } else if (attrId == R.styleable.SimpleLoadStateView_loadingTips) {
                    stateInfoList[0].setHasTips(true).setTipsText(a.getText(attrId).toString());
                } else if (attrId == R.styleable.SimpleLoadStateView_failedTips) {
                    stateInfoList[2].setHasTips(true).setTipsText(a.getText(attrId).toString());
                } else if (attrId == R.styleable.SimpleLoadStateView_retryButtonText) {
                    // Only the Failed state can get a retry button.
                    stateInfoList[2].setHasButton(true).setButtonText(a.getText(attrId).toString());
                } else if (attrId == R.styleable.SimpleLoadStateView_showLoadingIcon) {
                    // The icon flag follows the boolean value, but the drawable is assigned even
                    // when the value is false.
                    stateInfoList[0].setHasIcon(a.getBoolean(attrId, false)).setIconResourceId(R.drawable.load_state_loading);
                } else if (attrId == R.styleable.SimpleLoadStateView_showFailedIcon) {
                    stateInfoList[2].setHasIcon(a.getBoolean(attrId, false)).setIconResourceId(R.drawable.load_state_failed);
                }
            }
            a.recycle();

            // Called only when attrs is non-null, so views built in code register no states here.
            this.addState(stateInfoList);
        }
    }

    public void setLoadState(SimpleLoadStateView.State state) {
        // The enum name is the key, so State.Failed sends "Failed", which matches the name
        // registered in initView.
        this.setLoadState(state.name());
    }
}
