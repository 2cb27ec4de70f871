package com.valrato.cc.mvp.fortune;

import com.valrato.cc.activity.astro.LifeFortuneAllActivity;

/**
 * The fortune of a record by day, month and year, as opened from the home fortune card and the
 * trend readings (extras "item1", "item2", "type", "time", "title"): the same screen as
 * {@link LifeFortuneAllActivity}.
 */
public class UserFortuneActivity extends LifeFortuneAllActivity {
}
