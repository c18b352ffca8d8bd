package com.yy.android.tutor.student.views;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.trello.rxlifecycle.components.RxActivity;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.student.views.areacode.AreaCodeLetterLocationView;

public class AreaCodeActivity extends RxActivity {

	private final static String TAG = "AreaCodeActivity";

	/**
	 * These fields are package-private so the listener classes in this package can reach them.
	 */
	AreaCodeLetterLocationView areaCodeLetterLocationView;
	TitleBar titleBar;

	// 界面初始化在本地代码中实现
	@Override
	protected native void onCreate(Bundle savedInstanceState);

	/**
	 * Hides the soft keyboard before closing, using the decor view's token when nothing has focus,
	 * so it is hidden either way.
	 */
	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getWindow().getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		}else{
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}

		super.finish();
	}
}
