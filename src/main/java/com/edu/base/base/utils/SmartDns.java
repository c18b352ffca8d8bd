package com.edu.base.base.utils;

import android.app.Application;

import com.edu.base.base.utils.log.BaseLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import okhttp3.Dns;

/**
 * The app's OkHttp resolver. A host resolves, in this order, to its fixed IPs (addFixedHostIP),
 * to the IPs the host parser knows (setHostParse), or through the system resolver.
 */
public enum SmartDns implements Dns {
    Instance;

    private static final String TAG = "THttp:SmartDns";
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private final Map<String, List<InetAddress>> mFixedHosts = new ConcurrentHashMap<>();
    private volatile ISmartHostParse mHostParse;

    public void init(Application application) {
        BaseLog.i(TAG, "init, " + mFixedHosts.size() + " fixed hosts");
    }

    /**
     * Replaces the host's fixed IPs; they are tried in the given order. Entries that are not IPv4
     * literals are skipped, and a list without any legal entry removes the host's fixed IPs.
     */
    public void addFixedHostIP(String host, List<String> ips) {
        List<InetAddress> addresses = toAddresses(host, ips);
        if (addresses.isEmpty()) {
            mFixedHosts.remove(host);
        } else {
            mFixedHosts.put(host, addresses);
        }
    }

    public void setHostParse(ISmartHostParse hostParse) {
        mHostParse = hostParse;
    }

    public ISmartHostParse getHostParse() {
        return mHostParse;
    }

    /**
     * True for a dotted IPv4 literal such as "203.0.113.1", each part 0-255 without leading zeros.
     */
    public static boolean isLegalHostIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = mFixedHosts.get(hostname);
        if (addresses != null) {
            return addresses;
        }
        ISmartHostParse hostParse = mHostParse;
        if (hostParse != null) {
            addresses = toAddresses(hostname, hostParse.queryHostIPs(hostname));
            if (!addresses.isEmpty()) {
                return addresses;
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    private static List<InetAddress> toAddresses(String host, List<String> ips) {
        List<InetAddress> addresses = new ArrayList<>();
        if (ips != null) {
            for (String ip : ips) {
                if (!isLegalHostIP(ip)) {
                    BaseLog.w(TAG, "Illegal IP for " + host + ": " + ip);
                    continue;
                }
                try {
                    // A literal is only parsed, never looked up.
                    addresses.add(InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress()));
                } catch (UnknownHostException e) {
                    BaseLog.w(TAG, "Bad IP for " + host + ": " + ip, e);
                }
            }
        }
        return addresses;
    }
}
