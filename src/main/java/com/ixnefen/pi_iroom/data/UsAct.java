/*
 * Immutable upstream action record read through the generated Gson adapter. key, probe and
 * action_param are nullable strings, us_act_seq numbers the action, and type, state, hint_state,
 * action and ax_mode are plain int codes.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

/**
 * One upstream action the room server hands to the pusher (sequence numbered).
 */
@AutoValue
public abstract class UsAct {
  public static TypeAdapter<UsAct> typeAdapter(Gson gson) {
    return new AutoValue_UsAct.GsonTypeAdapter(gson);
  }

  public abstract long us_act_seq();

  @Nullable
  public abstract String key();

  public abstract int type();

  @Nullable
  public abstract String probe();

  public abstract int state();

  public abstract int hint_state();

  public abstract int action();

  public abstract int ax_mode();

  @Nullable
  public abstract String action_param();
}
