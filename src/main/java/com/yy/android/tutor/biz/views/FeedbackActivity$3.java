package com.yy.android.tutor.biz.views;

import android.view.View;

/**
 * Sends the feedback when the commit button is tapped.
 */
class FeedbackActivity$3 implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackActivity$3(FeedbackActivity feedbackactivity) {
        activity = feedbackactivity;
    }

    @Override
    public void onClick(View view) {
        activity.commitFeedback();
    }
}
