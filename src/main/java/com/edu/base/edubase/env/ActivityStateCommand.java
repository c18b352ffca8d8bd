/*
 * Carries an activity name and lifecycle state, which EnvTestDialog receives over RxBus to decide
 * when to recheck permissions.
 */
package com.edu.base.edubase.env;

public class ActivityStateCommand {
    public String activityName;
    public ActivityStateType stateType;
    public ActivityStateCommand(String activityName, ActivityStateType type) {
        this.activityName = activityName;
        this.stateType = type;
    }
}
