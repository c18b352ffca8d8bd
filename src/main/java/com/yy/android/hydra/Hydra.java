package com.yy.android.hydra;

/**
 * The session's way to log out of Hydra; the work is HydraManager's.
 */
public class Hydra {
    private static final Hydra instance = new Hydra();

    public static Hydra getInstance() {
        return instance;
    }

    public void logout() {
        HydraManager.getInstance().logout();
    }
}
