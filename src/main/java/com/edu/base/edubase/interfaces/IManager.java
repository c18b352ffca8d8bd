/*
 * Lifecycle hooks a manager receives on login, logout and network changes.
 */
package com.edu.base.edubase.interfaces;

public interface IManager {
    void onLogin();

    void onLogout();

    void onNetworkConnected();

    void onNetworkDisconnected();
}
