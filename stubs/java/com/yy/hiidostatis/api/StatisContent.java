package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Hiido statistics SDK class of this name: the named fields of one statistics
 * record.
 */
public class StatisContent {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
