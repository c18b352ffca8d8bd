package com.yy.android.tutor.biz.views;

import android.view.View;

/**
 * Closes the avatar picker without calling setResult, so the caller gets RESULT_CANCELED.
 */
class AvatarActivity$1 implements View.OnClickListener {

    final AvatarActivity activity;

    AvatarActivity$1(AvatarActivity avatarActivity) {
        activity = avatarActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
