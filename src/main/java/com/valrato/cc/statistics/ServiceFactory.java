package com.valrato.cc.statistics;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;

import org.json.JSONArray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes statistics services from their interfaces: a call to a service method records the usage
 * event named after the method, with the arguments (as a JSON array) as its value.
 */
public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : service.getName();
                }
                JSONArray values = new JSONArray();
                if (args != null) {
                    for (Object arg : args) {
                        values.put(arg == null ? "" : String.valueOf(arg));
                    }
                }
                Analytics.sendEvent(BaseApplication.appContext, method.getName(), "args", values.toString());
                return null;
            }
        });
    }
}
