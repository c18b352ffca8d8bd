/*
 * Handles the consent dialog's "disagree" button by building and showing a second consent dialog
 * with the same linked text. Its agree button stores consent and resumes the activity's startup in
 * the same steps as AgreeConcealListener. Its other button quits the application. When fixedWidth
 * is set, the content width is fixed at 350 dp, but only if that is narrower than the screen.
 */
package com.yy.android.tutor.student.views;

import android.text.SpannableStringBuilder;

import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.views.ConcealTextView;

class ShowConcealDialogAction implements ConcealTextView.OnActionListener {
    final LoginDispatchActivity activity;
    final boolean fixedWidth;
    @Override
    public void onAction(int what) {
        ConcealTextView dialog = ConcealTextView.createConcealTextView(activity);
        // Strings come from the edubase R, and the offsets 64–72 and 74–82 are the same ones
        // LoginDispatchActivity.onCreate uses, so both dialogs link the same ranges.
        String tips = activity.getResources().getString(R.string.tips_text);
        SpannableStringBuilder str = new SpannableStringBuilder(tips);
        // 处理登陆文本中的超链接
        str.setSpan(activity.new UserAgreementSpan(), 64, 72, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        LoginDispatchActivity.UserAgreementSpan userAgreementSpan = activity.new UserAgreementSpan();
        userAgreementSpan.useUserAgreement = true;
        str.setSpan(userAgreementSpan, 74, 82, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitleText(R.string.tips_title).setText(str).setMovementMethod().setRightButtonText(R.string.agree)
                .setRightButtonAction(new ConcealTextView.OnActionListener() {
                    @Override
                    public void onAction(int what) {
                        SharedConfig.getInstance().setAgreeConceal(true);
                        dialog.dismiss();
                        activity.initAppInfo();
                        activity.doAfterAgreement();
                    }
                }).setLeftButtonText(R.string.no_agree_and_quit)
                .setLeftButtonAction(new ConcealTextView.OnActionListener() {
                    @Override
                    public void onAction(int what) {
                        BaseSharedObjects.INSTANCE.quitApplication(-2000);
                    }
                });
        if (fixedWidth) {
            // For example, if 350 dp is 1050 px on a 1080-px-wide screen, the width is fixed at
            // 1050. If it is not narrower than the screen, the default width stays.
            int width = activity.dp2px(350f);
            if (width < activity.getResources().getDisplayMetrics().widthPixels) {
                dialog.setFixedContentWidth(width);
            }
        }
        dialog.show();
    }

    ShowConcealDialogAction(final LoginDispatchActivity act, boolean fixed) {
        activity = act;
        fixedWidth = fixed;
    }
}
