package com.yy.android.tutor.common.views;

/**
 * Marks an object whose methods a web page calls, so that it keeps its method names.
 */
public interface WebObject {
}
