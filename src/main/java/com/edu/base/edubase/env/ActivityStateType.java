/*
 * Lifecycle states carried by ActivityStateCommand; EnvTestDialog acts only on OnPause and
 * OnResume.
 */
package com.edu.base.edubase.env;

public enum ActivityStateType {
    OnCreated,
    OnResume,
    OnPause,
    OnStopped,
    OnDestroyed,
}
