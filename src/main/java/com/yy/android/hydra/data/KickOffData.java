package com.yy.android.hydra.data;

/**
 * Who is kicked off: read from the JSON message of a Hydra kick-off,
 * {"appid": ..., "uid": ..., "tokenHash": ...}.
 */
public class KickOffData {
    private String appid;
    private long uid;
    private String tokenHash;

    public String getAppid() {
        return appid;
    }

    public long getUid() {
        return uid;
    }

    public String getTokenHash() {
        return tokenHash;
    }
}
