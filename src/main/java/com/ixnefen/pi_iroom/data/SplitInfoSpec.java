/*
 * Immutable spec pairing an old primary room id, held as a string, with a list of MergeInfoSpec
 * entries, mapped to JSON by the generated Gson adapter. Numeric ids are turned into decimal
 * strings before construction. getDiscreteSplitInfo converts longs to strings and passes them to
 * getDiscreteSplitInfo2, which wraps each one in a MergeInfoSpec and calls create.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public abstract class SplitInfoSpec {

    public static TypeAdapter<SplitInfoSpec> typeAdapter(Gson gson) {
        return new AutoValue_SplitInfoSpec.GsonTypeAdapter(gson);
    }

    public static SplitInfoSpec create(long old_primary_room, ArrayList<MergeInfoSpec> split) {
        // For example, 1001 becomes "1001" and is passed on to the String overload.
        return SplitInfoSpec.create(String.valueOf(old_primary_room), split);
    }

    @ObjectiveCName("createSplitInfoSpecWithOldPrimaryRoom:withSplit:")
    public static SplitInfoSpec create(String oldPrimarySroom, ArrayList<MergeInfoSpec> split) {
        return new AutoValue_SplitInfoSpec(oldPrimarySroom, split);
    }

    /**
     * 离散重建直接指定source room主
     *
     * @param primaryRoomSource 房间
     * @param split             子房间
     * @return SplitInfoSpec
     */
    @ObjectiveCName("getDiscreteSplitInfo:roomIds:")
    public static SplitInfoSpec getDiscreteSplitInfo(long primaryRoomSource, List<Long> split) {
        // Order is kept, so [5, 7] becomes ["5", "7"], and an empty list gives a split with no
        // entries. Because room is a Long, String.valueOf(Object) is chosen, so a null element
        // becomes the text "null".
        List<String> roomIds = new ArrayList<>();
        for (Long room : split) {
            roomIds.add(String.valueOf(room));
        }
        return getDiscreteSplitInfo2(String.valueOf(primaryRoomSource), roomIds);
    }

    @ObjectiveCName("getDiscreteSplitInfo2:roomIds:")
    public static SplitInfoSpec getDiscreteSplitInfo2(String primaryRoomSource, List<String> roomSources) {
        ArrayList<MergeInfoSpec> split = new ArrayList<>();
        for (String roomId : roomSources) {
            // Each room id gets its own MergeInfoSpec, with null passed as the second argument.
            split.add(MergeInfoSpec.create(roomId, null));
        }
        return create(primaryRoomSource, split);
    }

    public abstract String old_primary_sroom();

    public abstract ArrayList<MergeInfoSpec> split();
}
