/*
 * A vertical list of area rows. It creates one AreaCodeAdapter on the first bindData and reuses
 * that adapter for later lists, such as search results. moveTo scrolls a chosen row to the top
 * edge.
 */
package com.yy.android.tutor.student.views.areacode;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

/**
 * 国家及地区列表
 */

public class AreaCodeView extends RecyclerView {

    private AreaCodeAdapter areaCodeAdapter;

    public AreaCodeView(Context context) {
        this(context, null);
    }

    public AreaCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void bindData(List<AreaCodeData> areaCodeDatas) {
        if (areaCodeAdapter == null) areaCodeAdapter = new AreaCodeAdapter();
        setAdapter(areaCodeAdapter);
        areaCodeAdapter.bindData(areaCodeDatas);
    }

    public void setListener(IListener listener) {
        // A listener set before the first bindData is dropped, so bindData has to run first.
        if (areaCodeAdapter != null) {
            areaCodeAdapter.setListener(listener);
        }
    }

    /**
     * An offset of 0 aligns the top of that row with the top of the list; moveTo(0) shows the
     * first row.
     */
    public void moveTo(int top) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(top, 0);
    }
}
