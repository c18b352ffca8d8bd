package com.edu.base.base.adapters;

import com.edu.base.base.utils.log.BaseLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;

public class IntEnumAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    private static final String TAG = "IntEnumAdapter";

    @Override
    public JsonElement serialize(T t, Type type, JsonSerializationContext jsonSerializationContext) {
        Class<?> clazz = t.getClass();
        java.lang.reflect.Method method = null;
        try {
            // A public getCode() is preferred. Otherwise the first declared method marked GetCode
            // is used.
            method = clazz.getMethod("getCode");
        } catch (NoSuchMethodException ignored) {
            java.lang.reflect.Method[] methods = clazz.getDeclaredMethods();
            for (java.lang.reflect.Method m: methods) {
                if (m.isAnnotationPresent(Access.class)) {
                    Access access = m.getAnnotation(Access.class);
                    if (access.type() == Method.GetCode) {
                        method = m;
                        break;
                    }
                }
            }
        }

        // If no getter is found or the call fails, 0 is written.
        int val = 0;
        if (method != null) {
            try {
                // The getter must return an int. Any other type fails the cast, is caught, and 0
                // is written.
                val = (Integer) method.invoke(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BaseLog.e(TAG, String.format("Can not find method to get int value of enum"));
        }
        return new JsonPrimitive(val);
    }

    /**
     * Deserialize json to int enum value by {@link Method#CodeOf} method
     * For example:
     * {
     *     "status": "5",
     * }
     * "status" in json need convert to SomeStatus.Over5 enum object
     * enum SomeStatus {
     *      Empty(-1),
     *      ...
     *      Over5(5),
     *      Up50(50),
     *      ;
     *      private int code;
     *      SomeStatus(int code) {
     *          this.code = code;
     *      }
     *      @Access(type = CodeOf)
     *      public static SomeStatus codeOf(int code) {
     *          switch (code) {
     *             case 5:
     *                  return Over5;
     *              case 50:
     *                  return Up50;
     *              default:
     *                  return Empty;
     *          }
     *      }
     *
     *      @Access(type = GetCode)
     *      public int getCode() {
     *          return code;
     *      }
     *  }
     * @param jsonElement jsonElement in json
     * @param type Type of T
     * @return Instance of T
     */
    @Override
    public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Number code;
        try {
            // Elements that can't be read as a number fall back to parsing their text. A parse
            // failure there propagates out of this method.
            code = jsonElement.getAsNumber();
        } catch (Exception ignored) {
            code = Integer.valueOf(jsonElement.toString());
        }

        @SuppressWarnings("unchecked")
        Class<? extends T> clazz = (Class<? extends T>) type;
        java.lang.reflect.Method method = null;
        try {
            // A public codeOf(int) is preferred. In the fallback loop there is no break, so the
            // last method marked CodeOf wins.
            method = clazz.getMethod("codeOf", int.class);
        } catch (NoSuchMethodException ignored) {
            java.lang.reflect.Method[] methods = clazz.getDeclaredMethods();
            for (java.lang.reflect.Method m: methods) {
                if (m.isAnnotationPresent(Access.class)) {
                    Access access = m.getAnnotation(Access.class);
                    if (access.type() == Method.CodeOf) {
                        method = m;
                    }
                }
            }
        }

        if (method != null) {
            try {
                //noinspection unchecked
                return (T) method.invoke(null, code.intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BaseLog.e(TAG, String.format("Can not find method to get enum from int value"));
        }
        // Returned when no method is found or the call fails.
        return null;
    }

    public enum Method {
        CodeOf,
        GetCode,
    }

    /**
     * This annotation is work for some enum object, which has "int" member variable
     * Used to obfuscate or custom method name
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.METHOD)
    public @interface Access {
        Method type();
    }
}
