package com.valrato.cc.tracking;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes trackers from their interfaces: each call of a tracker method sends a usage event named
 * after the method, with its first argument as the value.
 */
public class TrackerFactory {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> trackerType) {
        return (T) Proxy.newProxyInstance(trackerType.getClassLoader(), new Class<?>[]{trackerType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // toString, equals and hashCode run on the handler itself and send no
                        // event.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Only the first argument is used. No arguments give "", and a null
                        // argument gives "null".
                        String value = args != null && args.length > 0 ? String.valueOf(args[0]) : "";
                        Analytics.sendEvent(BaseApplication.appContext, method.getName(), "name", value);
                        // Always null, so tracker methods must return void or an object type. A
                        // primitive return type would fail on unboxing.
                        return null;
                    }
                });
    }
}
