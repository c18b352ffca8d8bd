/*
 * Wraps one User. toString prints it between "ServiceInfo{" and "}".
 */
package com.edu.base.edubase.models;

public class ServiceInfo {
    public User user;

    public ServiceInfo(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ServiceInfo{"
                + user
                + '}';
    }
}
