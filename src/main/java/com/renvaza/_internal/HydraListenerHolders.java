/*
 * Receives native message callbacks and fans each one out to every registered Hydra.Listener. For
 * each listener it wraps the raw domain, service, header and payload values in a new ServiceId,
 * Message and Data. Hydra.init registers the single instance with native code once, and Hydra's
 * addListener and removeListener edit its set. Every access to the set holds its monitor, so
 * registration from other threads waits while a delivery runs.
 */
package com.renvaza._internal;

import com.renvaza.Data;
import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;

import java.util.HashMap;
import java.util.HashSet;

public class HydraListenerHolders implements HydraJNIProxy.HydraListenerProxy {
    public static HydraListenerHolders getInstance() {
        return HydraListenerHolders.instance;
    }

    @Override
    public void onRecv(String domain, String serviceStr, String dataName,
            HashMap<String, String> headers, String dataType, byte[] data) {
        synchronized (listeners) {
            // Listeners run with the lock held. A listener that adds or removes listeners from
            // inside onRecv changes the HashSet during iteration, and its iterator then throws
            // ConcurrentModificationException.
            for (Hydra.Listener subscriber : listeners) {
                subscriber.onRecv(new ServiceId(domain, serviceStr),
                        new Message(dataName, headers, new Data(dataType, data)));
            }
        }
    }

    @Override
    public void onRecv(String domain, String serviceStr, String groupName, String dataName,
            HashMap<String, String> headers, String dataType, byte[] data) {
        synchronized (listeners) {
            for (Hydra.Listener subscriber : listeners) {
                subscriber.onRecv(new ServiceId(domain, serviceStr), groupName,
                        new Message(dataName, headers, new Data(dataType, data)));
            }
        }
    }

    @Override
    public void onRecv(String domain, String serviceStr, long digitGroupA, long digitGroupB,
            String dataName, HashMap<String, String> headers, String dataType, byte[] data) {
        synchronized (listeners) {
            for (Hydra.Listener subscriber : listeners) {
                subscriber.onRecv(new ServiceId(domain, serviceStr),
                        new DigitGroup(digitGroupA, digitGroupB),
                        new Message(dataName, headers, new Data(dataType, data)));
            }
        }
    }

    public void addListener(Hydra.Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Hydra.Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private HydraListenerHolders() {
    }

    private static HydraListenerHolders instance = new HydraListenerHolders();
    /**
     * A HashSet keeps a listener added twice only once and gives no delivery order.
     */
    private HashSet<Hydra.Listener> listeners = new HashSet<>();
}
