/*
 * Callback for audio link status, microphone permission, microphone open state, and volume with a
 * duration.
 */
package com.edu.base.edubase.callbacks;

public interface IAudioStatusCallback {
	public void onAudioLinkStatusChanged(int status);

	public void onMicPermissionStatusChanged(boolean status);

	public void onMicStatusChanged(boolean isMicOpen);

	public void onVolumeChanged(int volume, long duration);
}
