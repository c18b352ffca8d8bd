/*
 * Converts between Joda DateTime and Unix timestamps in seconds for Gson: serialize divides epoch
 * milliseconds by 1000, dropping sub-second precision, and deserialize multiplies the seconds by
 * 1000.
 */
package com.edu.base.base.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class UnixDateTimeDeSerializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {


    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Number value = null;
        try {
            value = json.getAsNumber();
        } catch (Exception e) {
            // If the element cannot be read as a number, its JSON text is parsed as a long.
            value = Long.valueOf(json.toString());
        }
        // A null number maps to the epoch.
        value = value== null ? 0 : value;
        // For example 1500000000 becomes 1500000000000 ms; a fractional value such as 1.5 is
        // truncated to 1 by longValue().
        return new DateTime(value.longValue() * 1000L);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getMillis() / 1000L);
    }
}
