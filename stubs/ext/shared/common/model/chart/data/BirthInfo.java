// Stand-in for the chart library's birth data model (not served by any registry): the birth
// moment of a record, read from the record's JSON (fields year, month, day, hour, minute or its
// astrocmd " -qb month day year hh:mm ...").
package ext.shared.common.model.chart.data;

import org.json.simple.JSONObject;

public class BirthInfo {

    public int year;
    /** 1-based. */
    public int month;
    public int day;
    public int hour;
    public int minute;

    public void parseJSON(JSONObject record) {
        if (record == null) {
            return;
        }
        year = getInt(record, "year", year);
        month = getInt(record, "month", month);
        day = getInt(record, "day", day);
        hour = getInt(record, "hour", hour);
        minute = getInt(record, "minute", minute);
        Object cmdValue = record.get("astrocmd");
        String cmd = cmdValue == null ? null : String.valueOf(cmdValue);
        if (cmd != null) {
            String[] t = cmd.trim().split("\\s+");
            if (t.length >= 5 && "-qb".equals(t[0])) {
                try {
                    month = Integer.parseInt(t[1]);
                    day = Integer.parseInt(t[2]);
                    year = Integer.parseInt(t[3]);
                    String[] hm = t[4].split(":");
                    hour = Integer.parseInt(hm[0]);
                    minute = Integer.parseInt(hm[1]);
                } catch (RuntimeException ignored) {
                    // keeps the plain fields
                }
            }
        }
    }

    /** A number (or number text) as int; def when absent or not a number. */
    private static int getInt(JSONObject record, String key, int def) {
        Object value = record.get(key);
        double d = Double.NaN;
        if (value instanceof Number) {
            d = ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                d = Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                // not a number
            }
        }
        return Double.isNaN(d) ? def : (int) d;
    }
}
