package com.yy.android.tutor.student.views.v3.web.fragment;

import com.yy.android.tutor.student.views.v3.web.v2.V2WebViewFragment;

/**
 * The feedback page's fragment.
 */
public class FeedbackWebFragment extends V2WebViewFragment {
}
