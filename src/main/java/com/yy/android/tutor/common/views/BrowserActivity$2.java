package com.yy.android.tutor.common.views;

import android.view.View;

import com.edu.base.base.utils.log.BaseLog;

class BrowserActivity$2 implements View.OnClickListener {
  final BrowserActivity activity;

  BrowserActivity$2(BrowserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    BaseLog.d("TApp:Web:BrowserActivity", "webStatusView clicked");
    activity.loadUrl();
  }
}
