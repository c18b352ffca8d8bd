/*
 * Holds one weakSubject string, set at construction. The class has no getters, so only code in
 * this package can read it.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;

public class RegisterExt implements MinifyDisabledObject {

    String weakSubject;

    public RegisterExt(String weakSubject) {
        this.weakSubject = weakSubject;
    }
}
