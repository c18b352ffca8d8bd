package com.edu.base.base.utils;

import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.s;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class UnixDateTimeDeSerializer implements k<DateTime>, s<DateTime> {


    @Override
    public DateTime deserialize(l json, Type typeOfT, j context) throws p {
        Number value = null;
        try {
            value = json.a();
        } catch (Exception e) {
            // The fallback reads the element's toString() as a whole number of seconds.
            value = Long.valueOf(json.toString());
        }
        value = value== null ? 0 : value;
        // Seconds become milliseconds, e.g. 1500000000 gives 1500000000000; a null value gives the
        // epoch.
        return new DateTime(value.longValue() * 1000L);
    }

    @Override
    public l serialize(DateTime src, Type typeOfSrc, r context) {
        // Integer division drops sub-second milliseconds, e.g. 1500000000999 becomes 1500000000.
        return new q(src.getMillis() / 1000L);
    }
}
