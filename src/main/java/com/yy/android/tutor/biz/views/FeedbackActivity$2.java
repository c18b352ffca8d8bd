package com.yy.android.tutor.biz.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the commit button state and the remaining-character count in step with the text.
 */
class FeedbackActivity$2 implements TextWatcher {

    final FeedbackActivity activity;

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        String s1 = new String(charsequence.toString()).replace("\n", " ").trim();
        activity.mCommitBtn.setEnabled(!TextUtils.isEmpty(s1));
        // Counts the normalized text against 200. For example, 150 characters shows "50"; more
        // than 200 shows a negative number.
        activity.mCountView.setText(String.valueOf(200 - s1.length()));
    }

    FeedbackActivity$2(FeedbackActivity feedbackactivity) {
        activity = feedbackactivity;
    }
}
