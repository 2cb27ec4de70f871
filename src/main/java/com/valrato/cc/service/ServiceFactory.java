/*
 * Builds a dynamic-proxy implementation of any interface whose calls do no work except send a
 * usage event. The method name is the event name and the arguments go as a JSON array of strings.
 */
package com.valrato.cc.service;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;

import org.json.JSONArray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes event services: create(SomeService.class) gives an implementation of the interface whose
 * every call is sent as a usage event named after the method, the arguments as a JSON array.
 */
public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Proxy routes only equals, hashCode and toString of Object here. They are
                // answered by identity, so proxies can sit in collections without sending events.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return service.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                    }
                }
                JSONArray values = new JSONArray();
                if (args != null) {
                    for (Object arg : args) {
                        // null becomes "" and anything else its toString, so arguments ("a", null,
                        // 3) are sent as ["a","","3"].
                        values.put(arg == null ? "" : String.valueOf(arg));
                    }
                }
                Analytics.sendEvent(BaseApplication.appContext, method.getName(), "args", values.toString());
                // Every event call returns null to its caller.
                return null;
            }
        });
    }
}
