/*
 * Gson value holding a primary room id and a room list, both as strings. The long overload
 * converts each id with String.valueOf and then delegates to the string factory.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;

import javax.annotation.Nullable;

@AutoValue
public abstract class MergeInfoSpec {

    public abstract String primary_sroom();

    @Nullable
    public abstract ArrayList<String> srooms();

    public static TypeAdapter<MergeInfoSpec> typeAdapter(Gson gson) {
        return new AutoValue_MergeInfoSpec.GsonTypeAdapter(gson);
    }

    /**
     * Example: create(12L, [3L, 4L]) gives primary "12" and srooms ["3","4"]. A null element
     * becomes "null" through String.valueOf(Object), and a null list throws NullPointerException
     * in the loop.
     */
    public static MergeInfoSpec create(long primarySroom, ArrayList<Long> longStrooms) {
        ArrayList<String> srooms = new ArrayList<>();
        for (Long sroom : longStrooms) {
            srooms.add(String.valueOf(sroom));
        }
        return create(String.valueOf(primarySroom), srooms);
    }

    @ObjectiveCName("createMergeInfoSpecWithPrimaryRoom:withRooms:")
    public static MergeInfoSpec create(String primarySroom, ArrayList<String> srooms) {
        return new AutoValue_MergeInfoSpec(primarySroom, srooms);
    }
}
