package com.renvaza;

/**
 * Names a service: its domain and the service within it. Native code reads both fields.
 */
public class ServiceId {
    private final String domain;
    private final String serviceStr;

    public ServiceId(String domain, String serviceStr) {
        this.domain = domain;
        this.serviceStr = serviceStr;
    }
}
