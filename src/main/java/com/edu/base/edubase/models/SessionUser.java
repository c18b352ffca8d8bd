/*
 * Immutable bundle of a session id, a paid flag and the User they belong to, all fixed at
 * construction.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;

public class SessionUser implements MinifyDisabledObject {
    public final String sessionId;
    public final boolean paid;
    public final User user;
    
    public SessionUser(String sessionId, boolean paid, User user) {
        this.sessionId = sessionId;
        this.paid = paid;
        this.user = user;
    }
}
