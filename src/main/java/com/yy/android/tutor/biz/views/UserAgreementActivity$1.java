package com.yy.android.tutor.biz.views;

import android.view.View;

/**
 * Click handler that finishes the activity it was built with.
 */
class UserAgreementActivity$1
    implements View.OnClickListener
{

    final UserAgreementActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }

    UserAgreementActivity$1(UserAgreementActivity activity)
    {
        this.activity = activity;
    }
}
