package com.edu.base.base.utils;

import java.util.List;

/**
 * A host-to-IP source that SmartDns asks before the system resolver.
 */
public interface ISmartHostParse {

    /**
     * Starts looking up the hosts ahead of use; does not block.
     */
    void queryHostsIPs(String[] hosts);

    /**
     * The known IPs of the host, or null when it has none (yet); must not block.
     */
    List<String> queryHostIPs(String host);
}
