package com.yy.android.tutor.student.views.v3.web.activity;

import android.view.View;

/**
 * Click handler that forwards to gotoLoginDispatcPage on the held activity.
 */
class AppointmentWebActivity$1
    implements View.OnClickListener
{
        final AppointmentWebActivity activity;

         AppointmentWebActivity$1(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
            
        }

        @Override
        public void onClick(View view)
        {
            activity.gotoLoginDispatcPage();
        }
}
