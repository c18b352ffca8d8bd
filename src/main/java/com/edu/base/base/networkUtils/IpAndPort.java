/*
 * Holds one endpoint for Gson under the JSON keys "ip" and "port". The port stays a string, and
 * NetworkChecker parses it with Integer.parseInt when it sends.
 */
package com.edu.base.base.networkUtils;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.google.gson.annotations.SerializedName;

public class IpAndPort implements MinifyDisabledObject {
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public String port;

    public IpAndPort(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    public String toString() {
        return "IpAndPort{ip='" + this.ip + '\'' + ", port='" + this.port + '\'' + '}';
    }
}
