package com.yy.android.tutor.student.views.v3.web.activity;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.models.Response;

import rx.functions.Action1;

/**
 * Success callback for addCase; logs the server message with areaCode and mobile. The cast fails
 * if anything but a Response is emitted.
 */
class AppointmentWebActivity$2
    implements Action1
{
        final AppointmentWebActivity activity;

        public void  logAddCaseResult(Response response)
        {
            BaseLog.i("AppointmentWebActivity", (new StringBuilder()).append("addCase:").append(response.getMsg()).append(" Mobile:").append(activity.areaCode).append(activity.mobile).toString());
        }

        AppointmentWebActivity$2(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
     
        }

          @Override
    public void call(Object o) {
        logAddCaseResult((Response) o);
    } 
}
