package com.yy.android.tutor.biz.views;

import android.view.View;

/**
 * Closes the feedback screen when the view is clicked.
 */
class FeedbackActivity$1 implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackActivity$1(FeedbackActivity feedbackactivity) {
        activity = feedbackactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
