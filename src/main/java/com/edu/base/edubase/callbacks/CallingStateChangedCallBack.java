/*
 * Callback that receives an integer state and an integer count.
 */
package com.edu.base.edubase.callbacks;

public interface CallingStateChangedCallBack {

	public void setState(int state);

	public void setCount(int count);
}
