package com.yy.android.tutor.student.views.areacode;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * 国家及地区首字母定位列表
 */

public class LetterLocationView extends RecyclerView {

    private LetterLocationAdapter letterLocationAdapter;
    ITipsListener listener;

    List<AreaCodeData> tipList;

    public LetterLocationView(Context context) {
        this(context, null);
    }

    public LetterLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Maps the touch height to a tip by equal slices. For example, height 1300 with 26 tips gives
     * 50 px each, and y=120 gives index 2. This runs on every event, including moves, so dragging
     * keeps jumping. Without tips (null or empty) touches fall through to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (tipList == null || tipList.isEmpty()) return super.onTouchEvent(e);
        int summaryHeight = getHeight();
        int tipHeight = summaryHeight / tipList.size();

        if (e.getY() >= 0 && e.getY() <= getHeight()) {
            int index = (int) (e.getY() / tipHeight);
            // Leftover pixels at the bottom can produce index == size, which this check skips.
            if (listener != null && index < tipList.size()) {
                listener.onClick(tipList.get(index), index);
            }
        }
        return super.onTouchEvent(e);
    }

    public void bindData(List<AreaCodeData> list) {
        if (letterLocationAdapter == null) letterLocationAdapter = new LetterLocationAdapter();
        setAdapter(letterLocationAdapter);
        letterLocationAdapter.bindData(list);
        // Set after binding, so touches before the first bindData fall through to the default
        // handling.
        this.tipList = list;
    }

    public void setListener(ITipsListener listener) {
        // The touch handling uses the listener stored here even without an adapter.
        this.listener = listener;
        if (letterLocationAdapter != null) {
            letterLocationAdapter.setTipsListener(listener);
        }
    }
}
