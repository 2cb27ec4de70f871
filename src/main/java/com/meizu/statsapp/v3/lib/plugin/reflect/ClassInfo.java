package com.meizu.statsapp.v3.lib.plugin.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * One cached class with the methods and fields already looked up on it, keyed as ReflectionCache
 * builds the keys.
 */
public class ClassInfo {
    public Class<?> clazz;
    public String className;
    /**
     * Plain HashMaps with no locking, so threads sharing a ClassInfo must serialise their access.
     */
    private HashMap<String, Method> methods = new HashMap<String, Method>();
    private HashMap<String, Field> fields = new HashMap<String, Field>();

    public ClassInfo(Class<?> clazz, String className) {
        this.clazz = clazz;
        this.className = className;
    }

    public Method getCachedMethod(String key) {
        return methods.get(key);
    }

    /**
     * A later add with the same key replaces the earlier entry.
     */
    public void addCachedMethod(String key, Method method) {
        methods.put(key, method);
    }

    public Field getCachedField(String name) {
        return fields.get(name);
    }

    public void addCachedField(String name, Field field) {
        fields.put(name, field);
    }
}
