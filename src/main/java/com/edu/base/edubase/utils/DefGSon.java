/*
 * Shared Gson instances: gson applies the @Expose serialize rule and reads DateTime through the
 * Unix adapter; gsonNoStrategies keeps only the adapter; gsonNil uses Gson defaults. Gson
 * instances can be shared across threads.
 */
package com.edu.base.edubase.utils;

import com.edu.base.base.utils.UnixDateTimeDeSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

public class DefGSon {
    public static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(CommonHelper.DefaultGsonExclusionStrategy)
            .registerTypeAdapter(DateTime.class, new UnixDateTimeDeSerializer())
            .create();
    public static final Gson gsonNoStrategies = new GsonBuilder().registerTypeAdapter(DateTime.class, new UnixDateTimeDeSerializer()).create();
    public static final Gson gsonNil = new Gson();
}
