package com.yy.android.tutor.common.views;

import android.view.View;

class BrowserActivity$1 implements View.OnClickListener {
  final BrowserActivity activity;

  BrowserActivity$1(BrowserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
