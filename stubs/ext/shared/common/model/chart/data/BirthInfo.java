// Stand-in for the chart library's birth data model (not served by any registry): the birth
// moment of a record, read from the record's JSON (fields year, month, day, hour, minute or its
// astrocmd " -qb month day year hh:mm ...").
package ext.shared.common.model.chart.data;

import ext.shared.common.json.text.parse.core.JsonRecord;

public class BirthInfo {

    public int year;
    /** 1-based. */
    public int month;
    public int day;
    public int hour;
    public int minute;

    public void parseJSON(JsonRecord record) {
        if (record == null) {
            return;
        }
        year = record.getInt("year", year);
        month = record.getInt("month", month);
        day = record.getInt("day", day);
        hour = record.getInt("hour", hour);
        minute = record.getInt("minute", minute);
        String cmd = record.getString("astrocmd");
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
}
