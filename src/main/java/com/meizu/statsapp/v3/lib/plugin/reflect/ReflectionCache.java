/*
 * Memoises class loading by name and the lookup of methods and fields, keeping one ClassInfo entry
 * per class name in a static map. Each member lookup first registers the class through forName if
 * its name is not yet in the map, then reads the member from that entry under a string key. On a
 * miss it asks the Class object and stores the result. Declared-member keys use the plain name
 * while public-member keys carry a leading slash, so the two kinds never share an entry.
 */
package com.meizu.statsapp.v3.lib.plugin.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionCache {
    /**
     * Keyed by the name from Class.getName(); entries are only ever added, so a cached class stays
     * referenced from here.
     */
    private static HashMap<String, ClassInfo> classInfoCache = new HashMap();
    private final String tag = "ReflectionCache";

    /**
     * INSTANCE is created when build() first touches this holder, and JVM class initialisation
     * makes that happen once.
     */
    private static class SingletonHolder {
        private static final ReflectionCache INSTANCE = new ReflectionCache();

        private SingletonHolder() {
        }
    }

    private ReflectionCache() {
    }

    private void cacheClassInfo(String className, ClassInfo classInfo) {
        classInfoCache.put(className, classInfo);
    }

    public static ReflectionCache build() {
        return SingletonHolder.INSTANCE;
    }

    public Class<?> forName(String className) throws ClassNotFoundException {
        return forName(className, Boolean.valueOf(true));
    }

    /**
     * With cache false the map is neither read nor written. With true a miss loads the class with
     * Class.forName, which also initialises it, and records it under className.
     */
    public Class<?> forName(String className, Boolean cache) throws ClassNotFoundException {
        if (cache.booleanValue()) {
            ClassInfo classInfo = classInfoCache.get(className);
            if (classInfo != null) {
                return classInfo.clazz;
            }
            Class clz = Class.forName(className);
            cacheClassInfo(className, new ClassInfo(clz, className));
            return clz;
        }
        Class<?> clz = Class.forName(className);
        return clz;
    }

    public Method getMethod(Class<?> cls, String name, Class<?>... parameters) throws NoSuchMethodException {
        // Registers the class by name if it is not cached yet; a class that Class.forName cannot
        // load, for example one from another loader, stays unregistered and is looked up uncached.
        if (classInfoCache.get(cls.getName()) == null) {
            try {
                forName(cls.getName(), Boolean.valueOf(true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassInfo clazz = classInfoCache.get(cls.getName());
        if (clazz == null) {
            return cls.getMethod(name, parameters);
        }
        // cache key: "/" then method name followed by the parameter types, kept apart from declared keys
        String cacheMethodName = "/" + name;
        for (Class<?> paras : parameters) {
            cacheMethodName = cacheMethodName + paras.toString();
        }
        Method cacheMethod = clazz.getCachedMethod(cacheMethodName);
        if (cacheMethod != null) {
            return cacheMethod;
        }
        // Public methods, including inherited ones, share the per-class cache with declared
        // methods under separately prefixed keys.
        Method declaredMethod = cls.getMethod(name, parameters);
        clazz.addCachedMethod(cacheMethodName, declaredMethod);
        return declaredMethod;
    }

    /**
     * Follows the same steps as getMethod but resolves with getDeclaredMethod, so only methods
     * declared by cls itself, private ones included, are found, never inherited ones.
     */
    public Method getDeclaredMethod(Class<?> cls, String name, Class<?>... parameters) throws NoSuchMethodException {
        if (classInfoCache.get(cls.getName()) == null) {
            try {
                forName(cls.getName(), Boolean.valueOf(true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassInfo clazz = classInfoCache.get(cls.getName());
        if (clazz == null) {
            return cls.getDeclaredMethod(name, parameters);
        }
        // The key is the name followed by each parameter class's toString: foo(String, int) gives
        // "fooclass java.lang.Stringint".
        String cacheMethodName = name;
        for (Class<?> paras : parameters) {
            cacheMethodName = cacheMethodName + paras.toString();
        }
        // Keys stored by getMethod are prefixed, so a hit here is a declared method.
        Method cacheMethod = clazz.getCachedMethod(cacheMethodName);
        if (cacheMethod != null) {
            return cacheMethod;
        }
        Method declaredMethod = cls.getDeclaredMethod(name, parameters);
        clazz.addCachedMethod(cacheMethodName, declaredMethod);
        return declaredMethod;
    }

    /**
     * Resolves with Class.getField, so only public fields, inherited ones included, are returned.
     */
    public Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        if (classInfoCache.get(cls.getName()) == null) {
            try {
                forName(cls.getName(), Boolean.valueOf(true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassInfo clazz = classInfoCache.get(cls.getName());
        if (clazz == null) {
            return cls.getField(name);
        }
        // Fields found by getField are keyed with a "/" prefix, apart from the plain names used
        // by getDeclaredField, so neither lookup returns the other's result.
        Field cacheField = clazz.getCachedField("/" + name);
        if (cacheField != null) {
            return cacheField;
        }
        Field declaredField = cls.getField(name);
        clazz.addCachedField("/" + name, declaredField);
        return declaredField;
    }

    /**
     * Same registration-then-lookup path as getField, but keyed by the bare name and resolved with
     * getDeclaredField, so only fields declared by cls itself are found.
     */
    public Field getDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
        if (classInfoCache.get(cls.getName()) == null) {
            try {
                forName(cls.getName(), Boolean.valueOf(true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassInfo clazz = classInfoCache.get(cls.getName());
        if (clazz == null) {
            return cls.getDeclaredField(name);
        }
        Field cacheField = clazz.getCachedField(name);
        if (cacheField != null) {
            return cacheField;
        }
        // A NoSuchFieldException here propagates before anything is stored, so a missing field is
        // searched for again on every call.
        Field declaredField = cls.getDeclaredField(name);
        clazz.addCachedField(name, declaredField);
        return declaredField;
    }
}
