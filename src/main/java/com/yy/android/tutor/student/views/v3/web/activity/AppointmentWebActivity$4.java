package com.yy.android.tutor.student.views.v3.web.activity;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.models.Response;

import rx.functions.Action1;

/**
 * Success callback for addCasePrep; logs the server message with areaCode and mobile. The cast
 * fails if anything but a Response is emitted.
 */
class AppointmentWebActivity$4
    implements Action1
{
        final AppointmentWebActivity activity;

        public void  logAddCasePrepResult(Response response)
        {
            BaseLog.i("AppointmentWebActivity", (new StringBuilder()).append("addCasePrep:").append(response.getMsg()).append(" Mobile:").append(activity.areaCode).append(activity.mobile).toString());
        }

        AppointmentWebActivity$4(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
          
        }

    @Override
    public void call(Object o) {
        logAddCasePrepResult((Response) o);
    }
}
