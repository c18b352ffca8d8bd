package com.yy.android.tutor.student.views.v3.web.activity;

import com.edu.base.base.utils.log.BaseLog;

import rx.functions.Action1;

/**
 * Error callback for addCasePrep; logs areaCode and mobile joined together and passes the
 * throwable to the log.
 */
class AppointmentWebActivity$5
    implements Action1
{
        final AppointmentWebActivity activity;

        public void  logAddCasePrepError(Throwable throwable)
        {
            BaseLog.e("AppointmentWebActivity", String.format("addCasePrep failed, mobile: %s", new Object[] {
                (new StringBuilder()).append(activity.areaCode).append(activity.mobile).toString()
            }), throwable);
        }

        AppointmentWebActivity$5(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

    @Override
    public void call(Object o) {
        logAddCasePrepError((Throwable) o);
    }
}
