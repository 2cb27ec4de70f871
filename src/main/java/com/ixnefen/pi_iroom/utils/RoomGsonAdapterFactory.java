package com.ixnefen.pi_iroom.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Gives Gson the generated adapter of every room data class: a class that declares
 * static TypeAdapter typeAdapter(Gson) is (de)serialized through it; other types are left to Gson.
 */
final class RoomGsonAdapterFactory extends PIGsonAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Only this library's classes are probed, so Gson's own and JDK types skip the reflection.
        if (!raw.getName().startsWith("com.ixnefen.")) {
            return null;
        }
        try {
            // getDeclaredMethod finds only methods declared on the class itself, so an inherited
            // typeAdapter does not count.
            Method m = raw.getDeclaredMethod("typeAdapter", Gson.class);
            // A method of that name that is not static or returns no TypeAdapter is ignored rather
            // than called.
            if (!Modifier.isStatic(m.getModifiers()) || !TypeAdapter.class.isAssignableFrom(m.getReturnType())) {
                return null;
            }
            m.setAccessible(true);
            return (TypeAdapter<T>) m.invoke(null, gson);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            // The method exists but failed to run: fail loudly instead of falling back to Gson's
            // default handling.
            throw new IllegalStateException("typeAdapter of " + raw.getName(), e);
        }
    }
}
