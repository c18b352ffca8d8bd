package com.renvaza._internal;

import com.renvaza.Hydra;

import java.util.HashSet;

public class HydraDelegateHolders implements HydraJNIProxy.DelegateProxy {

    public static HydraDelegateHolders getInstance() {
        return HydraDelegateHolders.instance;
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        // Delegates are called while the lock is held. A delegate that adds or removes delegates
        // from inside a callback modifies the set mid-iteration and gets
        // ConcurrentModificationException.
        synchronized (delegates) {
            for (Hydra.Delegate delegate : delegates) {
                // Native ints index the enum values. A number outside the range throws
                // ArrayIndexOutOfBoundsException.
                delegate.onStateChanged(Hydra.State.values()[oldState], Hydra.State.values()[newState]);
            }
        }
    }

    @Override
    public void onConnectionChange(int state) {
        synchronized (delegates) {
            for (Hydra.Delegate delegate : delegates) {
                delegate.onConnectionChanged(Hydra.ConnectionState.values()[state]);
            }
        }
    }

    @Override
    public void onKickoff(int cause, String message) {
        synchronized (delegates) {
            for (Hydra.Delegate delegate : delegates) {
                delegate.onKickoff(cause, message);
            }
        }
    }

    @Override
    public void onTokenEvent(long expiredAt, int eventCode, String message) {
        synchronized (delegates) {
            for (Hydra.Delegate delegate : delegates) {
                delegate.onTokenEvent(expiredAt, eventCode, message);
            }
        }
    }

    public void addDelegate(Hydra.Delegate delegate) {
        synchronized (delegates) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(Hydra.Delegate delegate) {
        synchronized (delegates) {
            delegates.remove(delegate);
        }
    }

    private HydraDelegateHolders() {

    }

    private static HydraDelegateHolders instance = new HydraDelegateHolders();
    /**
     * A delegate added twice is kept once, and call order is not defined.
     */
    private HashSet<Hydra.Delegate> delegates = new HashSet<>();
}
