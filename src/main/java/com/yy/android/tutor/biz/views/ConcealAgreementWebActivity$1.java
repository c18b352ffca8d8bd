package com.yy.android.tutor.biz.views;

import android.view.View;

/**
 * Closes the privacy clause page when the view is clicked.
 */
class ConcealAgreementWebActivity$1 implements View.OnClickListener {

    final ConcealAgreementWebActivity activity;

    ConcealAgreementWebActivity$1(ConcealAgreementWebActivity concealAgreementWebActivity) {
        activity = concealAgreementWebActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
