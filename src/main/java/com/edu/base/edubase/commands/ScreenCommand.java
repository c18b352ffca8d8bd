/*
 * Screen event extending BaseAndroidCommand with an On, Present or Off code; getAction is
 * package-private.
 */
package com.edu.base.edubase.commands;

/**
 * 灭屏的command
 */

public class ScreenCommand extends BaseAndroidCommand {
    public static final int On = 1;
    public static final int Present = 2;
    public static final int Off = 0;
    private final int action;

    public ScreenCommand(int action) {
        this.action = action;
    }

    int getAction() {
        return action;
    }
}
