/*
 * Gson holder for a single token string under the key token.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

public class WebToken implements MinifyDisabledObject
{
    @SerializedName("token")
    public String token;
}
