package com.renvaza._internal;

import com.renvaza.Hydra;

import java.util.concurrent.CopyOnWriteArraySet;

public class HydraDelegateHolders implements HydraJNIProxy.DelegateProxy {

    public static HydraDelegateHolders getInstance() {
        return HydraDelegateHolders.instance;
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        // Delegates are called while the lock is held. Each loop walks a snapshot of the set, so a
        // delegate may add or remove delegates from inside a callback.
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
     * A delegate added twice is kept once, and delegates are called in the order they were added.
     */
    private CopyOnWriteArraySet<Hydra.Delegate> delegates = new CopyOnWriteArraySet<>();
}
