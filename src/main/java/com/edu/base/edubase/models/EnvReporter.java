package com.edu.base.edubase.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.a.c;

import java.util.Map;

public class EnvReporter implements MinifyDisabledObject {
    @c(a = "passed")
    private int passed;

    @c(a = "items")
    private Map<String, Integer> items;

    /**
     * items is kept by reference, and later changes to the caller's map show here.
     */
    public EnvReporter(int passed, Map<String, Integer> items) {
        this.passed = passed;
        this.items = items;
    }
}
