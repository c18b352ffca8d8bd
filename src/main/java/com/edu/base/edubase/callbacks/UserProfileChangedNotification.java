/*
 * Single-method callback notified when the user profile changes.
 */
package com.edu.base.edubase.callbacks;

public interface UserProfileChangedNotification {
	public void onProfileChanged();
}
