/*
 * Callback for an incoming call with its number, an accepted call and a hang-up.
 */
package com.edu.base.edubase.callbacks;

public interface PhoneStateChangedCallback {
	void onPhoneAcceptCall();

	void onPhoneComingCall(String number);

	void onPhoneHangUp();
}
