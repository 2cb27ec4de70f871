package com.ixnefen.pi_iroom.data;

/**
 * JSON body exchanged through JsonConverter; its fields are filled by Gson.
 */
public class A50StateEvent {
}
