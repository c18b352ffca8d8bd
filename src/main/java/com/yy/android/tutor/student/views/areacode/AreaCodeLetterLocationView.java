/*
 * Combines a search box, the area list and a letter index bar into one picker. At construction it
 * loads the full and the commonly used lists from raw JSON, then adds pinyin and letter header
 * rows and binds both the list and the tips. letterLocations maps each tip index to its row, so
 * tapping a tip scrolls the list. Typing filters the full data and hides the bar, and clearing the
 * text restores the combined list. A global layout listener hides the bar while the soft keyboard
 * seems open.
 */
package com.yy.android.tutor.student.views.areacode;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.pinyin.PinyinConverter;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.stuonetoone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 国家及地区码布局(包括首字母及定位布局）
 */

public class AreaCodeLetterLocationView extends RelativeLayout {

    AreaCodeView areaCodeView;
    LetterLocationView letterLocationView;
    EditTextEx2 areaSearch;
    RelativeLayout rootLayout;

    /**
     * Combined list shown when the search is empty: commonly used entries first, then the sorted
     * full list with its headers.
     */
    List<AreaCodeData> areaCodeDatas;
    /**
     * Full list; after initData it also holds the header rows and is the source for searches.
     */
    List<AreaCodeData> commononDatas;
    List<AreaCodeData> commonlyUsedDatas;
    /**
     * One instance is reused: it is cleared and refilled on each search, then rebound so the
     * adapter redraws.
     */
    List<AreaCodeData> searchAreaCodeDatas;

    /**
     * Same length and order as the tips list; entry i is the row that tip i scrolls to.
     */
    int[] letterLocations;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text brings back the full combined list, including the commonly used entries
            // that a search never returns.
            if (areaSearch.getEdit().getText().length() == 0) {
                areaCodeView.bindData(areaCodeDatas);
                letterLocationView.setVisibility(VISIBLE);
            } else {
                letterLocationView.setVisibility(GONE);

                // An all-ASCII-letter query such as "zh" is matched, case-insensitively, against
                // each row's pinyin; any other text is matched against getCn.
                if (Utils.isLetter(s.toString())) {         //根据拼音进行查找
                    if (searchAreaCodeDatas == null) {
                        searchAreaCodeDatas = new ArrayList<>();
                    }
                    searchAreaCodeDatas.clear();

                    for (AreaCodeData areaCodeData : commononDatas) {
                        if (areaCodeData.getPy() != null && areaCodeData.getPy().toLowerCase().contains(s.toString().toLowerCase())) {
                            if (areaCodeData.getCode() != "0") {
                                searchAreaCodeDatas.add(areaCodeData);
                            }
                        }
                    }
                    areaCodeView.bindData(searchAreaCodeDatas);

                } else {                                    //根据中文字符进行查找
                    if (searchAreaCodeDatas == null) {
                        searchAreaCodeDatas = new ArrayList<>();
                    }
                    searchAreaCodeDatas.clear();

                    for (AreaCodeData areaCodeData : commononDatas) {
                        if (areaCodeData.getCn() != null && areaCodeData.getCn().contains(s.toString())) {
                            searchAreaCodeDatas.add(areaCodeData);
                        }
                    }
                    areaCodeView.bindData(searchAreaCodeDatas);
                }
            }
        }
    };

    public AreaCodeLetterLocationView(Context context) {
        this(context, null);
    }

    public AreaCodeLetterLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaCodeLetterLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = inflate(context, R.layout.area_code_letter_location_view, this);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        areaCodeView = (AreaCodeView) rootView.findViewById(R.id.area_code_view);
        letterLocationView = (LetterLocationView) rootView.findViewById(R.id.letter_location_view);
        areaSearch = (EditTextEx2) rootView.findViewById(R.id.area_search);

        areaSearch.getEdit().setHint(R.string.search);
        areaSearch.getEdit().addTextChangedListener(textWatcher);

        // Runs on every layout pass of the tree and compares the window's height with this
        // layout's height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                // For example, a root height of 1920 and a layout height of 1100 give a difference
                // of 820, which is more than 275, so the keyboard is treated as shown.
                if (heightDiff > rootLayout.getHeight() / 4) {      //显示键盘布局
                    letterLocationView.setVisibility(GONE);
                } else {                                            //隐藏键盘布局
                    if (areaSearch.getEdit().getText().length() == 0) {
                        // The visibility change is posted, so it runs after this layout callback
                        // returns.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                letterLocationView.setVisibility(VISIBLE);
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                letterLocationView.setVisibility(GONE);
                            }
                        });
                    }
                }
            }
        });

        initData();
    }

    private void initData() {
        commononDatas = Utils.loadListFromRawByFile(R.raw.areacode);
        commonlyUsedDatas = Utils.loadListFromRawByFile(R.raw.commonlyused);
        areaCodeDatas = new ArrayList<>();

        // Also mutates commononDatas: it sets pinyin, adds header rows and sorts it.
        List<AreaCodeData> tipDatas = handleAreaCodeDates(commononDatas, commonlyUsedDatas, areaCodeDatas);
        // Must run after areaCodeDatas is filled, because it records positions in that list.
        letterLocations = recordTitlePosition(areaCodeDatas, tipDatas);

        areaCodeView.bindData(areaCodeDatas);
        letterLocationView.bindData(tipDatas);
    }

    /**
     * 记录title的位置
     */
    private int[] recordTitlePosition(List<AreaCodeData> areaDatas, List<AreaCodeData> tipDatas) {
        // Rows are matched through the list's contains. If a tip is found at no row, its slot
        // stays 0, which is the top.
        int[] locations = new int[tipDatas.size()];
        int index = 0;

        for (int i = 0; i < areaDatas.size(); i++) {
            // For example, with three commonly used entries, tip 0 (the first commonly used entry)
            // maps to row 0, and the first header sits at row 3 or later.
            if (tipDatas.contains(areaDatas.get(i))) {
                locations[index] = i;
                index++;
            }
        }
        return locations;
    }

    /**
     * 对数据进行处理，加入首字母定位标题，返回定位列表
     */
    private List<AreaCodeData> handleAreaCodeDates(List<AreaCodeData> commononDatas, List<AreaCodeData> commonlyUsedDatas, List<AreaCodeData> resultDatas) {
        for (int i = 0; i < commononDatas.size(); i++) {   //将名字转换为拼音
            // Every name must yield a non-empty pinyin, because substring(0, 1) below fails on an
            // empty string.
            commononDatas.get(i).setPy(PinyinConverter.toPinyin(commononDatas.get(i).getCn()).toLowerCase());
        }

        List<AreaCodeData> locationList = new ArrayList<>();    //获取定位的位置
        Set<String> simpleTilteSet = new HashSet<>();           //采用set的特性最去重

        for (AreaCodeData areaCodeData : commononDatas) {
            // The first pinyin letter is the key, so "zhongguo" gives "z". The set keeps one
            // header per letter, and that header is stored as "Z" with code "0".
            if (!simpleTilteSet.contains(areaCodeData.getPy().substring(0, 1))) { //不在该set中，即是首字母
                simpleTilteSet.add(areaCodeData.getPy().substring(0, 1));
                locationList.add(new AreaCodeData(areaCodeData.getPy().substring(0, 1).toUpperCase(), "0"));
            }
        }

        simpleTilteSet.clear();

        commononDatas.addAll(locationList);             //加入首字母标题
        // Headers and areas share one natural ordering of AreaCodeData, so each header lands among
        // its letter's rows.
        Collections.sort(commononDatas);                //采用自然排序
        resultDatas.addAll(0, commononDatas);
        // Inserted at index 0 after the full list, so the commonly used entries end up on top.
        resultDatas.addAll(0, commonlyUsedDatas);

        Collections.sort(locationList);
        // commonlyUsedDatas must not be empty. Its first entry becomes tip 0, which points at the
        // top of the list.
        locationList.add(0, commonlyUsedDatas.get(0));

        return locationList;
    }


    public void setListener(final IListener listener) {
        areaCodeView.setListener(listener);
        letterLocationView.setListener(new ITipsListener() {
            @Override
            public void onClick(AreaCodeData tipText, int location) {
                // location is the tip's index. For example, tapping tip 1 scrolls to the row
                // stored in letterLocations[1].
                areaCodeView.moveTo(letterLocations[location]);
            }
        });
    }

    public void moveToTop() {
        areaCodeView.moveTo(0);
    }
}
