package com.meizu.pay.base.util.reflect;

import java.lang.reflect.Method;

/**
 * Chained reflection on an object, or on a class (for static methods). Failures surface as
 * ReflectException (unchecked) carrying the cause.
 */
public class Reflect {

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    private final Object object;
    private final Class<?> type;

    private Reflect(Object object, Class<?> type) {
        this.object = object;
        this.type = type;
    }

    public static Reflect on(Object object) {
        // Lookups start at the object's runtime class, not at any declared type.
        return new Reflect(object, object.getClass());
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(null, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the method (public or declared, also on a superclass) and wraps its result.
     */
    public Reflect call(String name, Class<?>[] types, Object[] args) {
        // getDeclaredMethod sees any visibility but only one class, hence the climb. Parameter
        // types must match exactly, so int and Integer differ.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                // Needed to invoke private or package-private methods.
                method.setAccessible(true);
                // On a class-based Reflect the target is null, so only static methods succeed.
                Object result = method.invoke(object, args);
                return new Reflect(result, result == null ? Object.class : result.getClass());
            } catch (NoSuchMethodException e) {
                // look further up
            } catch (Exception e) {
                // An exception thrown by the method itself arrives wrapped in
                // InvocationTargetException inside this.
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // A wrong T fails with ClassCastException at the caller's assignment.
        return (T) object;
    }
}
