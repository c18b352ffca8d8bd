package com.yy.android.tutor.student.views;

import android.content.Intent;

import com.yy.android.tutor.student.views.areacode.AreaCodeData;
import com.yy.android.tutor.student.views.areacode.IListener;

class AreaCodeActivity$1 implements IListener
{
	final AreaCodeActivity activity;

	@Override
	public void onClick(AreaCodeData data, int reason)
	{
		Intent intent = new Intent();
		// -1 is Activity.RESULT_OK. The result is set before finish so the caller receives the
		// chosen code under "AREACODE".
		intent.putExtra("AREACODE", data.getCode());
		activity.setResult(-1, intent);
		activity.finish();
	}

	AreaCodeActivity$1(AreaCodeActivity areacodeactivity)
	{
		activity = areacodeactivity;
	}
}
