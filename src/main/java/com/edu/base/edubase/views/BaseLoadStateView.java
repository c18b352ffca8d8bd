/*
 * Layout that shows one of several named load states, each described by a StateInfo with its own
 * icon, animation, tip text, retry button text and container visibility. States are registered
 * once by name into a map, then setLoadState looks one up and applies it to the three child views
 * inflated from load_state_view. The view remembers the current state so repeated switches to the
 * same name do nothing, and one reload click listener serves every state.
 */
package com.edu.base.edubase.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.base.edubase.R;

import java.util.HashMap;

/**
 * 加载状态View封装
 */
public class BaseLoadStateView extends RelativeLayout {

    private Button mRetryButton;
    private ImageView mStateIcon;
    private TextView mStateText;
    private StateInfo mCurrentState;
    /**
     * State registry keyed by StateInfo name; the first registration of a name wins.
     */
    private HashMap<String, StateInfo> mStateMap;

    public BaseLoadStateView(Context context) {
        super(context);
        initView(null);
    }

    public BaseLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public BaseLoadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseLoadStateView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(attrs);
    }

    /**
     * Every constructor calls this, so the map and child views exist before any other method runs;
     * the attributes passed in are not read.
     */
    protected void initView(AttributeSet attrs) {
        mStateMap = new HashMap<>();

        inflate(getContext(), R.layout.load_state_view, this);
        mStateIcon = (ImageView) findViewById(R.id.state_icon);
        mStateText = (TextView) findViewById(R.id.state_text);
        mRetryButton = (Button) findViewById(R.id.reload_button);
    }

    /**
     * 仅当同名状态不存在时添加
     *
     * @param stateInfo 要添加的状态
     * @return 是否添加成功
     */
    public boolean addState(StateInfo stateInfo) {
        // A second state with the same name is refused rather than replacing the first, so it must
        // be removed before being changed. A null stateInfo throws on the name lookup.
        if (!mStateMap.containsKey(stateInfo.mName)) {
            mStateMap.put(stateInfo.mName, stateInfo);
            return true;
        }
        return false;
    }

    /**
     * 逐个添加状态，已存在的同名状态会被跳过
     *
     * @param stateInfos 要添加的状态
     */
    public void addState(StateInfo[] stateInfos) {
        for (StateInfo stateInfo : stateInfos) {
            addState(stateInfo);
        }
    }

    /**
     * @param stateName 要切换到的状态名
     * @return 与当前状态相同或状态未添加时返回false
     */
    public boolean setLoadState(String stateName) {
        // Re-selecting the current state returns false without reapplying it, so its animation is
        // not restarted. Removing a state does not clear mCurrentState, so that name still returns
        // false here.
        if (mCurrentState != null && mCurrentState.mName.equals(stateName)) {
            return false;
        }

        StateInfo stateInfo = mStateMap.get(stateName);
        // Unknown names leave the view untouched and the current state unchanged.
        if (stateInfo == null) {
            return false;
        }

        // Child views are configured only for a VISIBLE state; for GONE or INVISIBLE states only
        // the container visibility changes and the children keep their previous content.
        if (stateInfo.mViewVisibility == VISIBLE) {
            // Stops the previous state's animation before the icon is swapped.
            mStateIcon.clearAnimation();
            if (stateInfo.mHasIcon) {
                mStateIcon.setImageResource(stateInfo.mIconResourceId);
                mStateIcon.setVisibility(VISIBLE);
                // The animation plays only when the icon is shown, and the same Animation object
                // is reused each time the state is entered.
                if (stateInfo.getAnimation() != null) {
                    mStateIcon.startAnimation(stateInfo.getAnimation());
                }
            } else {
                mStateIcon.setVisibility(GONE);
            }

            if (stateInfo.mHasTips) {
                mStateText.setText(stateInfo.mTipsText);
                mStateText.setVisibility(VISIBLE);
            } else {
                mStateText.setVisibility(GONE);
            }

            if (stateInfo.mHasButton) {
                mRetryButton.setText(stateInfo.mButtonText);
                mRetryButton.setVisibility(VISIBLE);
            } else {
                mRetryButton.setVisibility(GONE);
            }
        }

        // Applied for every state, including hidden ones, and the state becomes current either
        // way.
        setVisibility(stateInfo.mViewVisibility);
        mCurrentState = stateInfo;

        return true;
    }

    public void removeState(String stateName) {
        mStateMap.remove(stateName);
    }

    public void setReloadButtonClickListener(View.OnClickListener listener) {
        // One listener for the button across all states.
        mRetryButton.setOnClickListener(listener);
    }

    /**
     * Describes one state; setters return this so calls can be chained after the constructor. Each
     * has-flag decides whether its child view appears, and the matching text or icon is used only
     * when that flag is true. Unset fields default to false, 0 or null.
     */
    public static final class StateInfo {
        private String mName;//状态名
        private int mIconResourceId;
        private boolean mHasIcon;
        private String mButtonText;
        private boolean mHasButton;
        private int mViewVisibility;//View的可见状态
        private String mTipsText;
        private boolean mHasTips;
        /**
         * Package-private, unlike the other fields, but read through getAnimation.
         */
        Animation mAnimation;

        public StateInfo(String name, int viewVisibility) {
            mName = name;
            mViewVisibility = viewVisibility;
        }

        public Animation getAnimation() {
            return mAnimation;
        }

        public String getButtonText() {
            return mButtonText;
        }

        public int getImageResourceId() {
            return mIconResourceId;
        }

        public String getTipsText() {
            return mTipsText;
        }

        public int getViewVisibility() {
            return mViewVisibility;
        }

        public boolean isHasButton() {
            return mHasButton;
        }

        public boolean isHasIcon() {
            return mHasIcon;
        }

        public boolean isHasTips() {
            return mHasTips;
        }

        public StateInfo setAnimation(Animation animation) {
            this.mAnimation = animation;
            return this;
        }

        public StateInfo setButtonText(String buttonText) {
            this.mButtonText = buttonText;
            return this;
        }

        public StateInfo setHasButton(boolean hasButton) {
            this.mHasButton = hasButton;
            return this;
        }

        public StateInfo setHasIcon(boolean hasIcon) {
            this.mHasIcon = hasIcon;
            return this;
        }

        public StateInfo setHasTips(boolean hasTips) {
            this.mHasTips = hasTips;
            return this;
        }

        public StateInfo setIconResourceId(int iconResourceId) {
            this.mIconResourceId = iconResourceId;
            return this;
        }

        public StateInfo setTipsText(String tipsText) {
            this.mTipsText = tipsText;
            return this;
        }

        public StateInfo setViewVisibility(int viewVisibility) {
            this.mViewVisibility = viewVisibility;
            return this;
        }
    }
}
