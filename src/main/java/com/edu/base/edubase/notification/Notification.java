/*
 * Fans out calls on one callback interface to many registered observers. getObserver returns one
 * dynamic proxy of that interface, and each call on it is posted to the given Handler, where
 * doInvoke replays the same method and arguments on every observer in turn. Observers can be added
 * or removed at any time through the shared map.
 */
package com.edu.base.edubase.notification;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Notification<T> implements InvocationHandler {

    /**
     * Only the keys matter. A concurrent map lets doInvoke iterate while add or remove runs on
     * another thread without a ConcurrentModificationException.
     */
    private Map<Object, Boolean> observers = new ConcurrentHashMap<>();
    private Class<T> callback = null;
    private T observerProxy = null;
    private Handler mainHandler = null;

    public Notification(Class<T> callback, Handler mainHandler) {
        this.callback = callback;
        this.mainHandler = mainHandler;
    }

    private void doInvoke(Method method, Object[] args) {
        for (Object target : observers.keySet()) {
            try {
                // Any exception from one observer is dropped, so the remaining observers still
                // run. This includes an observer that does not implement the called method.
                method.invoke(target, args);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * 每一个代理都是独立的
     *
     * @return 动态生成的代理
     */
    public T getObserver() {
        if (observerProxy == null) {
            observerProxy = (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, this);
        }
        return observerProxy;
    }

    public void add(Object observer) {
        observers.put(observer, true);
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) {
        // The proxy call returns at once. The real calls happen later on the handler's thread, so
        // the caller never sees their results or exceptions.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doInvoke(method, args);
            }
        });
        return null;
    }

    public void remove(Object observer) {
        observers.remove(observer);
    }

    public void removeAll() {
        observers.clear();
    }

}
