package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.c;

/**
 * Holds one token string in a public field with no accessors.
 */
public class WebToken implements MinifyDisabledObject
{
    @c(a = "token")
    public String token;
}
