package com.yy.android.tutor.student.views;

import android.view.View;

 class AreaCodeActivity$3
	implements android.view.View.OnClickListener
{
	final AreaCodeActivity activity;

	@Override
	public void onClick(View v)
	{
		// Needs areaCodeLetterLocationView to be set on the activity before the first click.
		activity.areaCodeLetterLocationView.moveToTop();
	}
	
	AreaCodeActivity$3(AreaCodeActivity areacodeactivity)
	{
		activity = areacodeactivity;
	}
}
