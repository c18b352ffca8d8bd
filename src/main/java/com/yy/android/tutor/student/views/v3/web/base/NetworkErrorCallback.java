/*
 * Lets a bridge object tell its host that a network error happened.
 */
package com.yy.android.tutor.student.views.v3.web.base;

public interface NetworkErrorCallback {
    /**
     * 网络出错的处理
     */
    void onNetworkError();
}
