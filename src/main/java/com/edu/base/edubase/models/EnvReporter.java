/*
 * Gson model carrying a passed value and a map from item name to integer result, both set only
 * through the constructor.
 */
package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EnvReporter implements MinifyDisabledObject {
    @SerializedName("passed")
    private int passed;

    @SerializedName("items")
    private Map<String, Integer> items;

    public EnvReporter(int passed, Map<String, Integer> items) {
        this.passed = passed;
        this.items = items;
    }
}
