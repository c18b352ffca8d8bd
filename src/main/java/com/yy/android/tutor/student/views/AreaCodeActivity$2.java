package com.yy.android.tutor.student.views;

import android.view.View;

 class AreaCodeActivity$2
	implements android.view.View.OnClickListener
{
	final AreaCodeActivity activity;

	@Override
	public void onClick(View v)
	{
		// This goes through the overridden finish, so the keyboard is hidden here too.
		activity.finish();
	}

	AreaCodeActivity$2(AreaCodeActivity areacodeactivity)
	{
		activity = areacodeactivity;
	}
}
