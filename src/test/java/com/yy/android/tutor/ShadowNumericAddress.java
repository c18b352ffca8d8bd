package com.yy.android.tutor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host's fix for Android's numeric-address test: Robolectric's own shadow resolves any name
 * (a DNS lookup, and "localhost" counted as an address), where Android parses only IP literals.
 * The OSS SDK asks it of every endpoint. Registered for all runs in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class ShadowNumericAddress {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
