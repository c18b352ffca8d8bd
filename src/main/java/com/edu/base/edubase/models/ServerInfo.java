/*
 * Describes one server endpoint (category, host name, IP addresses, port and protocol) and turns
 * it into base URLs for ServerConfig to choose from.
 */
package com.edu.base.edubase.models;

import com.edu.base.edubase.constant.ServerCategory;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private ServerCategory category;
    private String fqdn;
    private String[] ipAddresses;
    private int port;
    private String protocol;

    public String[] buildBaseUrls() {
        String portString = "";
        if (this.port != 0) {
            portString = String.format(":%d", this.port);
        }

        // First entry uses the host name, the rest use the IP addresses
        String[] baseUrls = new String[ipAddresses.length + 1];

        baseUrls[0] = String.format("%s://%s", this.protocol, this.fqdn) + portString;
        for (int i = 1; i < baseUrls.length; ++i) {
            baseUrls[i] = String.format("%s://%s", this.protocol, this.ipAddresses[i - 1]) + portString;
        }

        return baseUrls;
    }

    public ServerCategory getCategory() {
        return category;
    }

    public String getFqdn() {
        return fqdn;
    }

    public String[] getIpAddresses() {
        return ipAddresses;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setCategory(ServerCategory category) {
        this.category = category;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public void setIpAddresses(String[] ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
