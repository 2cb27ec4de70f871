/*
 * Static helpers that create objects, call methods, and read or write fields through reflection,
 * resolving classes, declared methods and field reads through the shared ReflectionCache
 * singleton. Method calls either take explicit parameter types or infer them from the arguments'
 * runtime classes, and they look only at the one class given. Field reads and static field writes
 * walk up the superclass chain until some class declares the field. Accessibility checks are
 * switched off on each member before use, so private members can be reached.
 */
package com.meizu.statsapp.v3.lib.plugin.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
    /**
     * Uses getConstructor, so only a public constructor is found. With null or empty args the
     * public no-argument constructor is used and sClass is ignored; otherwise sClass must list the
     * constructor's exact parameter types in order.
     */
    public static Object reflectConstructor(String className, Class<?>[] sClass, Object[] args) throws Exception {
        if (args == null || args.length <= 0) {
            return ReflectionCache.build().forName(className).getConstructor(new Class[0]).newInstance(new Object[0]);
        }
        return ReflectionCache.build().forName(className).getConstructor(sClass).newInstance(args);
    }

    /**
     * A null target makes this a static call, and the method must be declared on the named class
     * itself, since getDeclaredMethod does not search superclasses.
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] sClass, Object[] args) throws Exception {
        return invokeByTypes(ReflectionCache.build().forName(className), null, methodName, sClass, args);
    }

    public static Object invokeStatic(String className, String methodName, Object[] args) throws Exception {
        return invokeInferTypes(ReflectionCache.build().forName(className), null, methodName, args);
    }

    /**
     * Maps each argument to its runtime class, so a lookup matches only parameters of exactly
     * those classes: an Integer argument yields Integer.class, not int.class, and a null element
     * throws NullPointerException.
     */
    private static Class<?>[] toClassArray(Object[] args) {
        Class<?>[] ret = new Class[args.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = args[i].getClass();
        }
        return ret;
    }

    /**
     * The method is looked up on obj's runtime class only, so one declared just in a superclass is
     * not found and NoSuchMethodException results; obj must not be null.
     */
    public static Object invoke(Object obj, String methodName, Object[] args) throws Exception {
        return invokeInferTypes(obj.getClass(), obj, methodName, args);
    }

    /**
     * Exceptions thrown by the invoked method reach the caller wrapped in
     * InvocationTargetException.
     */
    private static Object invokeInferTypes(Class<?> clz, Object obj, String methodName, Object[] args) throws Exception {
        Method method;
        if (args == null || args.length == 0) {
            method = ReflectionCache.build().getDeclaredMethod(clz, methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(obj, new Object[0]);
        }
        method = ReflectionCache.build().getDeclaredMethod(clz, methodName, toClassArray(args));
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object invoke(Object obj, String methodName, Class<?>[] sClass, Object[] args) throws Exception {
        return invokeByTypes(obj.getClass(), obj, methodName, sClass, args);
    }

    private static Object invokeByTypes(Class<?> clz, Object obj, String methodName, Class<?>[] sClass, Object[] args) throws Exception {
        Method method;
        // With null or empty args, sClass is ignored and a no-parameter method is looked up.
        if (args == null || args.length == 0) {
            method = ReflectionCache.build().getDeclaredMethod(clz, methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(obj, new Object[0]);
        }
        method = ReflectionCache.build().getDeclaredMethod(clz, methodName, sClass);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    /**
     * Looks the field up directly with getDeclaredField, bypassing ReflectionCache. Any failure,
     * such as a missing field, a value of the wrong type, or a null obj for an instance field,
     * becomes false rather than an exception.
     */
    public static boolean setField(Object obj, Class<?> cls, String fieldName, Object fieldObject) {
        if (cls == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, fieldObject);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries cls and then each superclass in turn, stopping at the first class where setField
     * succeeds; false means no class in the chain accepted the value.
     */
    private static boolean setFieldInHierarchy(Object obj, Class<?> cls, String fieldName, Object fieldObject) {
        Class<?> clazz = cls;
        while (clazz != null) {
            if (setField(obj, clazz, fieldName, fieldObject)) {
                return true;
            }
            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                clazz = null;
            }
        }
        return false;
    }

    public static boolean setStaticField(String className, String fieldName, Object fieldObject) {
        if (className == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            // With a null target only a static field can be set; an instance field of that name
            // fails in setField and the walk moves on to the superclass.
            return setFieldInHierarchy(null, ReflectionCache.build().forName(className), fieldName, fieldObject);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
    }

    public static Object getField(Object obj, Class<?> cls, String fieldName) throws NoSuchFieldException {
        if (cls == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            // Any failure here, including a missing or an inaccessible field, is
            // reported as NoSuchFieldException so the hierarchy walk treats it as "not declared
            // here".
            Field field = ReflectionCache.build().getDeclaredField(cls, fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            throw new NoSuchFieldException(fieldName);
        }
    }

    /**
     * The search starts at obj's runtime class, so obj must not be null.
     */
    public static Object getField(Object obj, String fieldName) throws NoSuchFieldException {
        if (fieldName != null) {
            return getFieldInHierarchy(obj, obj.getClass(), fieldName);
        }
        throw new IllegalArgumentException("parameter can not be null!");
    }

    /**
     * Returns the value from the nearest class, starting at cls, that yields the field, so a
     * same-named field declared further up is not reached once a subclass declares one.
     */
    private static Object getFieldInHierarchy(Object obj, Class<?> cls, String fieldName) throws NoSuchFieldException {
        Class<?> clazz = cls;
        while (clazz != null) {
            try {
                return getField(obj, clazz, fieldName);
            } catch (NoSuchFieldException e) {
                try {
                    clazz = clazz.getSuperclass();
                } catch (Exception e2) {
                    clazz = null;
                }
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Object getStaticField(String className, String fieldName) throws NoSuchFieldException {
        if (className == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            // With a null target an instance field of that name fails in getField, is reported as
            // not declared, and the search continues in the superclass; an unknown className
            // becomes IllegalArgumentException.
            return getFieldInHierarchy(null, ReflectionCache.build().forName(className), fieldName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
    }
}
