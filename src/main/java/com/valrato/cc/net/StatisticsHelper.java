package com.valrato.cc.net;

import com.valrato.cc.api.Analytics;

/** Usage events under the name some screens use; same as {@link Analytics}. */
public class StatisticsHelper extends Analytics {
}
