/*
 * Builds a dynamic proxy for a callback interface that turns each call into a Runnable posted to a
 * Handler on the main looper, so the caller never waits and calls run there in the order they were
 * made. Methods declared by Object (equals, hashCode, toString) run at once on the calling thread,
 * so the proxy still answers them directly. The private invoke helper makes the reflective call
 * and unwraps its failures.
 */
package com.ixnefen.transcoder.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a callback so that every call reaches it on the main thread (posted in call order).
 */
public final class ThreadedCallbacks {
    private ThreadedCallbacks() {}

    /**
     * A null callback gives a null proxy, so an optional listener passes through unchanged; type
     * must be an interface, since Proxy only implements interfaces.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, T callback) {
        if (callback == null) {
            return null;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        InvocationHandler invocationHandler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return invoke(callback, method, args);
            }
            // A posted call's result is dropped and the caller gets null at once.
            handler.post(() -> invoke(callback, method, args));
            return null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, invocationHandler);
    }

    private static Object invoke(Object target, Method method, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A RuntimeException thrown by the callback is rethrown as itself; checked exceptions
            // and Errors are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
