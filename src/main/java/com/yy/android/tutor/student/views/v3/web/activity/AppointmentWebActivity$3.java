package com.yy.android.tutor.student.views.v3.web.activity;

import com.edu.base.base.utils.log.BaseLog;

import rx.functions.Action1;

/**
 * Error callback for addCase; logs areaCode and mobile joined together and passes the throwable to
 * the log.
 */
class AppointmentWebActivity$3
    implements Action1
{
        final AppointmentWebActivity activity;

        public void logAddCaseError(Throwable throwable)
        {
            BaseLog.e("AppointmentWebActivity", String.format("addCase failed, mobile: %s", new Object[] {
                (new StringBuilder()).append(activity.areaCode).append(activity.mobile).toString()
            }), throwable);
        }

        AppointmentWebActivity$3(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
          
        }

    @Override
    public void call(Object o) {
        logAddCaseError((Throwable) o);
    }
}
