package com.lightstep.tracer.shared;

import com.edu.base.base.utils.log.BaseLog;
import com.yy.hiidostatis.api.HiidoSDK;

/**
 * Stands in for the upstream tracer core of this name, with only what the collector clients use:
 * the Hiido statistics SDK that reports go through, and the tracer's log.
 */
public abstract class AbstractTracer {
    private static final String TAG = "tracer";

    public final HiidoSDK hiidoSDK;

    protected AbstractTracer(HiidoSDK hiidoSDK) {
        this.hiidoSDK = hiidoSDK;
    }

    protected void debug(String msg) {
        BaseLog.d(TAG, msg);
    }

    protected void error(String msg) {
        BaseLog.e(TAG, msg);
    }
}
