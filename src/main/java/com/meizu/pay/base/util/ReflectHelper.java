/*
 * Java reflection shortcuts for building objects, calling methods, and reading or writing fields
 * by name. Constructors and methods are found with getConstructor and getMethod, so only public
 * ones, inherited public methods included, are reachable. They are matched either by explicit
 * parameter types or by the runtime classes of the arguments. Field access starts at a class and
 * walks up its superclasses with getDeclaredField, so private and inherited fields are reachable.
 * Static variants load the class by name and pass the Class object as the target instance. Method
 * and constructor failures propagate as exceptions, field setters report failure as false, and
 * field getters throw NoSuchFieldException.
 */
package com.meizu.pay.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {

    /**
     * Create an instance, using the constructor matching the runtime classes of the params
     */
    protected static Object newInstance(Class<?> target, Object[] params) throws Exception {
        // Null or empty params select the no-arg constructor. Matching by runtime class requires
        // exact types: an Integer argument finds a constructor taking Integer, not int.
        if (params == null || params.length <= 0) return target.getConstructor().newInstance(); // no params

        return target.getConstructor(getParameterClasses(params)).newInstance(params);
    }

    /**
     * Create an instance, using the constructor with the given parameter types
     */
    protected static Object newInstance(Class<?> target, Class<?>[] paramTypes, Object[] params) throws Exception {
        // When params is empty, paramTypes is ignored and the no-arg constructor is used, so a
        // constructor with parameters cannot be reached with an empty argument array.
        if (params == null || params.length <= 0) return target.getConstructor().newInstance(); // no params

        return target.getConstructor(paramTypes).newInstance(params);
    }


    protected static Object invokeMethod(Object instance, String method, Object[] params) throws Exception {
        // Lookup uses the instance's runtime class, so instance must not be null.
        return invokeMethod(instance.getClass(), instance, method, params);
    }

    /**
     * Invoke a public method, matched by the runtime classes of the params
     */
    protected static Object invokeMethod(Class<?> target, Object instance, String method, Object[] params) throws Exception {
        // With no params the zero-arg method of that name is used.
        if (params == null || params.length == 0) { // no params
            Method m = target.getMethod(method);
            // Needed for a public method declared in a non-public class, which would otherwise
            // fail to invoke with IllegalAccessException.
            m.setAccessible(true);
            return m.invoke(instance);
        }

        Method m = target.getMethod(method, getParameterClasses(params));
        m.setAccessible(true); // make it accessible to all
        return m.invoke(instance, params);
    }

    /**
     * Class.forName loads and initializes the class. The Class object is passed as the instance,
     * which Method.invoke ignores only for static methods, so only static methods work this way.
     */
    protected static Object invokeStaticMethod(String className, String method, Object[] params) throws Exception {
        Class<?> target = Class.forName(className);
        return invokeMethod(target, target, method, params);
    }

    /**
     * Invoke a public method with the given parameter types
     */
    protected static Object invokeMethod(Object instance, String method, Class<?>[] paramTypes, Object[] params) throws Exception {
        return invokeMethod(instance.getClass(), instance, method, paramTypes, params);
    }

    /**
     * Explicit types reach primitive signatures. For example, paramTypes {int.class} with params
     * {5} finds getSimOperator(int), while runtime-class matching would look for
     * getSimOperator(Integer) instead.
     */
    protected static Object invokeMethod(Class<?> target, Object instance, String method, Class<?>[] paramTypes, Object[] params) throws Exception {
        if (params == null || params.length == 0) { // no params
            Method m = target.getMethod(method);
            m.setAccessible(true);
            return m.invoke(instance);
        }

        Method m = target.getMethod(method, paramTypes);
        m.setAccessible(true); // make it accessible to all
        return m.invoke(instance, params);
    }

    protected static Object invokeStaticMethod(String className, String method, Class<?>[] paramTypes, Object[] params) throws Exception {
        Class<?> target = Class.forName(className);
        return invokeMethod(target, target, method, paramTypes, params);
    }

    /**
     * Get parameter class array
     */
    protected static Class<?>[] getParameterClasses(Object[] params) {
        // Primitives arrive boxed, so their wrapper class is recorded. A null element throws
        // NullPointerException at getClass.
        Class<?>[] classes = new Class<?>[params.length];
        for (int i = 0; i < classes.length; i++) classes[i] = params[i].getClass();
        return classes;
    }

    /**
     * Sets a field declared directly on clazz. Null arguments are rejected up front; after that,
     * any failure (missing field, wrong value type, access) is swallowed and reported as false.
     */
    protected static boolean setDeclaredField(Object object, Class<?> clazz, String field, Object newValue) {
        if (object == null || clazz == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            Field fieldObject = clazz.getDeclaredField(field);
            fieldObject.setAccessible(true);
            fieldObject.set(object, newValue);
            return true;
        } catch (Exception e) {
            // Ignored.
        }

        return false;
    }

    /**
     * Set field value
     */
    public static boolean setField(Object object, String field, Object newValue) {
        if (object == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        // The search starts at the runtime class, not the declared type.
        return setFieldInHierarchy(object, object.getClass(), field, newValue);
    }

    protected static boolean setFieldInHierarchy(
        Object object,
        Class<?> clazz,
        String field,
        Object newValue) {
        // Walks up the chain until some class accepts the set. The declaration nearest the runtime
        // class wins, so a subclass field that shadows a parent field is the one set. A type
        // mismatch also moves on to the superclass, so false can mean the value type was wrong.
        while (clazz != null) {
            if (setDeclaredField(object, clazz, field, newValue)) {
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

    /**
     * Set static field
     */
    protected static boolean setStaticField(String className, String field, Object newValue) {
        if (className == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
        return setFieldInHierarchy(clazz, clazz, field, newValue);
    }

    /**
     * Reads only a field declared on clazz. Every failure, including access or argument errors, is
     * rethrown as NoSuchFieldException carrying just the field name, so the cause is lost.
     */
    public static Object getField(Object object, Class<?> clazz, String field) throws NoSuchFieldException {
        if (object == null || clazz == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            Field fieldObject = clazz.getDeclaredField(field);
            fieldObject.setAccessible(true);
            Object value = fieldObject.get(object);
            return value;
        } catch (Exception e) {
            throw new NoSuchFieldException(field);
        }
    }

    public static Object getField(Object object, String field) throws NoSuchFieldException {
        if (object == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        return getFieldInHierarchy(object, object.getClass(), field);
    }

    /**
     * Read-side counterpart of setFieldInHierarchy. It returns the first declaration found from
     * clazz upward and throws NoSuchFieldException once the chain passes Object.
     */
    private static Object getFieldInHierarchy(Object object, Class<?> clazz, String field) throws NoSuchFieldException {
        while (clazz != null) {
            try {
                return getField(object, clazz, field);
            } catch (NoSuchFieldException e) {
                // not declared here, try the superclass
            }
            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                clazz = null;
            }
        }

        throw new NoSuchFieldException(field);
    }

    /**
     * Get static field
     *
     * @param className static class name
     * @param field     static field name
     * @return field value
     * @throws NoSuchFieldException
     */
    public static Object getStaticField(String className, String field) throws NoSuchFieldException {
        if (className == null || field == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        Class<?> clazz;
        try {
            // Loading by name runs the class's static initializers if they have not run yet.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
        return getFieldInHierarchy(clazz, clazz, field);
    }

}
