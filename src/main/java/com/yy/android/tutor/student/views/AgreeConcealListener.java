/*
 * Handles the "agree" button of the consent dialog by storing consent in SharedConfig, closing
 * that dialog, and then starting the activity's deferred services and login flow.
 */
package com.yy.android.tutor.student.views;

import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.views.ConcealTextView;

class AgreeConcealListener implements ConcealTextView.OnActionListener {

    final LoginDispatchActivity activity;
    final ConcealTextView dialog;

    @Override
    public void onAction(int what) {
        SharedConfig.getInstance().setAgreeConceal(true);
        dialog.dismiss();
        activity.initAppInfo();
        activity.doAfterAgreement();
    }

    AgreeConcealListener(LoginDispatchActivity act, ConcealTextView dlg) {
        activity = act;
        dialog = dlg;
    }
}
