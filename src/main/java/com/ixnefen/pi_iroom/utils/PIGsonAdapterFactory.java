/*
 * Static entry point that hands Gson a new RoomGsonAdapterFactory on each create() call.
 */
package com.ixnefen.pi_iroom.utils;

import com.google.gson.TypeAdapterFactory;

public abstract class PIGsonAdapterFactory implements TypeAdapterFactory {
    public static TypeAdapterFactory create() {
        return new RoomGsonAdapterFactory();
    }
}
