package com.lightstep.tracer.shared;

/**
 * Stands in for the upstream tracer options of this name: only the app id the collector clients
 * tag reports with.
 */
public class Options {
    public final String appId;

    public Options(String appId) {
        this.appId = appId;
    }
}
