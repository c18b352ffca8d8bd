/*
 * Shows a FeedbackWebFragment in a non-swipeable pager with the same page-building pattern as
 * CreateWebViewActivity. The fragment gets only url_tag, no need_title. No title-bar click handler
 * and no IPostMsg sink are set here, so page messages are not answered by this class. The fragment
 * is stored in v2WebViewFragment and in mFragmentList, and later getItem calls return the cached
 * one.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.edu.base.edubase.views.SwipeControllableViewPager;
import com.yy.android.tutor.student.views.v3.web.fragment.FeedbackWebFragment;
import com.yy.android.tutor.student.views.v3.web.v2.V2WebViewFragment;
import com.yy.android.tutor.stuonetoone.R;

public class FeedbackWebActivity extends BaseV2WebFragmentActivity {

    private static final String TAG = "FeedbackH5Activity";


    @Override
    protected void initView() {
        mViewPager = (SwipeControllableViewPager) findViewById(R.id.fragment_viewPager);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setSwipeEnabled(false);//禁用滑动
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int idx) {
                // An index outside 0..TABS_COUNT-1 returns null, and a cached fragment is returned
                // without being rebuilt.
                if (idx >= 0 && idx < TABS_COUNT) {
                    V2WebViewFragment f = null;
                    Log.d(TAG, "mFragViewPager.getItem, idx: " + idx);
                    if (mFragmentList[idx] != null) {
                        return mFragmentList[idx];
                    }
                    // Only HOME_PAGE_TAB creates a fragment. Any other in-range index caches and
                    // returns null.
                    switch (idx) {
                        case HOME_PAGE_TAB: {
                            //1. 创建对应的Fragment
                            v2WebViewFragment = new FeedbackWebFragment();
                            //2. 获取Url
                            Bundle data = new Bundle();
                            data.putString("url_tag", url);
                            v2WebViewFragment.setArguments(data);
                            f = v2WebViewFragment;

                            /**
                             * 初始化webView js回调给native的监听
                             */
                            initWebFragmentListener();
                        }
                        break;
                    }
                    mFragmentList[idx] = f;
                    return f;
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String fragmentTag = fragment.getTag();
                Log.d(TAG, "instantiateItem fragmentTag = " + fragmentTag);
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS_COUNT;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the
                // pager drop the page and instantiate it again.
                return PagerAdapter.POSITION_NONE;
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
    }
}
