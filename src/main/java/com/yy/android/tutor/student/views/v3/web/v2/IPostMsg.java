package com.yy.android.tutor.student.views.v3.web.v2;

/**
 * Receives the packets that the page posts to native code.
 */
public interface IPostMsg {
	void onPostMsg(String jsonString);
}
