/*
 * Caches reflective lookups of classes, methods and fields behind one lazily built shared
 * instance. forName loads a class by name and records it in a static map as a ClassInfo. The
 * method and field getters first make sure the class is in that map, then consult that ClassInfo's
 * own caches, and call plain reflection only on a miss, storing the result. When the class cannot
 * be loaded by name, the getters skip caching and call reflection directly. The map is a plain
 * HashMap with no locking.
 */
package com.meizu.statsapp.v3.utils.reflect;

import com.meizu.statsapp.v3.lib.plugin.reflect.ClassInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionCache {
    private final String tag = "ReflectionCache";

    /**
     * Keyed by the name given to Class.forName, such as java.lang.String. The map is assigned in
     * the private constructor, which runs once.
     */
    private static HashMap<String, ClassInfo> classCache;

    private ReflectionCache() {
        classCache = new HashMap<String, ClassInfo>();
    }

    private void cacheClassInfo(String className, ClassInfo classInfo) {
        classCache.put(className, classInfo);
    }

    /**
     * The JVM creates INSTANCE on the first build() call under its class initialization lock, so
     * exactly one instance exists without synchronized.
     */
    private static class SingletonHolder {
        private static final ReflectionCache INSTANCE = new ReflectionCache();
    }

    public static ReflectionCache build() {
        return ReflectionCache.SingletonHolder.INSTANCE;
    }

    public Class<?> forName(String className) throws ClassNotFoundException {
        return forName(className, true);
    }

    /**
     * With useCache false the class is loaded but the map is neither read nor written.
     * Class.forName initializes the class and resolves it through this class's loader, so a class
     * visible only to another loader throws ClassNotFoundException.
     */
    public Class<?> forName(String className, Boolean useCache) throws ClassNotFoundException {
        Class<?> clazz = null;

        if (useCache) {
            ClassInfo ci = classCache.get(className);
            if (ci != null)
                return  ci.clazz;

            clazz = Class.forName(className);
            cacheClassInfo(className, new ClassInfo(clazz, className));
        } else {
            clazz = Class.forName(className);
        }

        return clazz;
    }

    public Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Classes not yet cached are registered by name first. If that load fails, the error is
        // only printed and the class is looked up uncached.
        if (classCache.get(clazz.getName()) == null) {
            try {
                forName(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ClassInfo ci = classCache.get(clazz.getName());
        Method method = null;
        if (ci == null)
            return clazz.getMethod(name, parameterTypes);

        // The key is the name followed by each parameter type's toString; for example "set" with
        // String.class and int.class gives "setclass java.lang.Stringint", so each overload gets
        // its own entry.
        String key = name;
        for (Class<?> c: parameterTypes) {
            key += c.toString();
        }
        Method cachedMethod = ci.getCachedMethod(key);
        if (cachedMethod != null)
            return cachedMethod;

        // A NoSuchMethodException propagates from here and nothing is cached, so a repeated miss
        // repeats the lookup.
        method = clazz.getMethod(name, parameterTypes);
        ci.addCachedMethod(key, method);

        return method;
    }

    /**
     * Uses the same registration and key scheme as getMethod and stores into the same per-class
     * method cache, so a key cached by either getter is returned by both.
     */
    public Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (classCache.get(clazz.getName()) == null) {
            try {
                forName(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ClassInfo ci = classCache.get(clazz.getName());
        Method method = null;
        if (ci == null)
            return clazz.getDeclaredMethod(name, parameterTypes);

        String key = name;
        for (Class<?> c: parameterTypes) {
            key += c.toString();
        }
        Method cachedMethod = ci.getCachedMethod(key);
        if (cachedMethod != null)
            return cachedMethod;

        method = clazz.getDeclaredMethod(name, parameterTypes);
        ci.addCachedMethod(key, method);

        return method;
    }

    /**
     * Same registration step as getMethod. Fields are cached under their bare name, in the same
     * per-class cache that getDeclaredField uses.
     */
    public Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (classCache.get(clazz.getName()) == null) {
            try {
                forName(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ClassInfo ci = classCache.get(clazz.getName());
        Field field = null;
        // Reached only when the class could not be loaded by name.
        if (ci == null)
            return clazz.getField(name);

        Field cachedField = ci.getCachedField(name);
        if (cachedField != null)
            return cachedField;

        field = clazz.getField(name);
        ci.addCachedField(name, field);

        return field;
    }

    public Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (classCache.get(clazz.getName()) == null) {
            try {
                forName(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ClassInfo ci = classCache.get(clazz.getName());
        Field field = null;
        if (ci == null)
            return clazz.getDeclaredField(name);

        Field cachedField = ci.getCachedField(name);
        if (cachedField != null)
            return cachedField;

        field = clazz.getDeclaredField(name);
        ci.addCachedField(name, field);

        return field;
    }
}
