/*
 * Shows an area-code picker and returns the chosen code to its caller as an activity result.
 * onCreate connects the letter-location list and the title bar to three small static listeners.
 * Each listener holds the activity: picking a row sets RESULT_OK with the code and finishes, the
 * back button finishes with no result, and tapping the title scrolls the list to the top. finish
 * is overridden so the soft keyboard is hidden on every exit path.
 */
package com.yy.android.tutor.student.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.trello.rxlifecycle.components.RxActivity;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.student.views.areacode.AreaCodeData;
import com.yy.android.tutor.student.views.areacode.AreaCodeLetterLocationView;
import com.yy.android.tutor.student.views.areacode.IListener;
import com.yy.android.tutor.stuonetoone.R;

public class AreaCodeActivity extends RxActivity {

	private final static String TAG = "AreaCodeActivity";

	/**
	 * These fields are package-private so the nested listener classes can reach them.
	 */
	AreaCodeLetterLocationView areaCodeLetterLocationView;
	TitleBar titleBar;

	/**
	 * A tap on a row returns its code (CodePickedListener), the back button closes, and a tap on
	 * the title scrolls the list back to the top.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById. Both views are cast without checks, so the
		// layout must contain them with these exact types.
		setContentView(R.layout.area_code_activity);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		areaCodeLetterLocationView = (AreaCodeLetterLocationView) findViewById(R.id.area_code_letter_location_view);
		// The listener is set before the user can pick, so every row tap reaches
		// CodePickedListener.
		areaCodeLetterLocationView.setListener(new CodePickedListener(this));
		titleBar.setTitle(getString(R.string.area_code_title));
		titleBar.setLeftOnClickListener(new BackClickListener(this));
		titleBar.setTitleOnClickListener(new ScrollToTopClickListener(this));
	}

	@Override
	public void finish() {
		// Hides the keyboard using the focused view's window token if a view has focus, otherwise
		// the decor view's. This way any open input method closes before the activity goes.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getWindow().getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		}else{
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}

		// super.finish() runs last, so a result set by the caller of finish is still delivered.
		super.finish();
	}

	static class CodePickedListener implements IListener
	{
		final AreaCodeActivity activity;

		@Override
		public void onClick(AreaCodeData data, int position)
		{
			Intent intent = new Intent();
			// The result is set before finish so the caller receives the
			// chosen code under "AREACODE".
			intent.putExtra("AREACODE", data.getCode());
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}

		CodePickedListener(AreaCodeActivity areacodeactivity)
		{
			activity = areacodeactivity;
		}
	}

	static class BackClickListener
		implements View.OnClickListener
	{
		final AreaCodeActivity activity;

		@Override
		public void onClick(View v)
		{
			// Finishing without setResult leaves the result as RESULT_CANCELED with no data
			// intent.
			activity.finish();
		}

		BackClickListener(AreaCodeActivity areacodeactivity)
		{
			activity = areacodeactivity;
		}
	}

	static class ScrollToTopClickListener
		implements View.OnClickListener
	{
		final AreaCodeActivity activity;

		@Override
		public void onClick(View v)
		{
			// Reads the activity's package-private field directly, so the view must already be set
			// by onCreate.
			activity.areaCodeLetterLocationView.moveToTop();
		}

		ScrollToTopClickListener(AreaCodeActivity areacodeactivity)
		{
			activity = areacodeactivity;
		}
	}
}
