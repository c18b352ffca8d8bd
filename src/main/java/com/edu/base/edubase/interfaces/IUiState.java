/*
 * UI lifecycle levels as ascending int constants, with boolean queries for active, paused,
 * saved-state and destroyed.
 */
package com.edu.base.edubase.interfaces;

public interface IUiState {
    int kUiInit = 0;
    int kUiActive = 10;
    int kUiPaused = 1000;
    int kUiInstanceStateSaved = 2000;

    int kUiDestroyed = 10000;

    boolean isUiActive();
    boolean isUiPaused();
    boolean isUiInstanceStateSaved();
    boolean isUiDestroyed();
}
