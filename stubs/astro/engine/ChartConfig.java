// Stand-in for the astrology chart engine's chart command (not served by any registry). The text
// form is "key^value|key^value", e.g. "cat^xp|ct^0|id^<itemId>|id2^<itemId>|date^<millis>|md^general".
// Callers read the same values under several field names (chart type: chartType / a / category /
// params; first item: selfItemId / c / firstId; second item: partnerItemId / d / secondId; chart
// time: date / e / chartDate). A write to any one name is picked up by toString() and handle(),
// which then copy it to the other names.
package astro.engine;

import java.util.Date;

public class ChartConfig {

    public int chartType, a, category, params;
    public String selfItemId, c, firstId;
    public String partnerItemId, d, secondId;
    public Date date, e, chartDate;
    public String model;
    private String cat = "xp";

    private int seenType;
    private String seenId, seenId2;
    private Date seenDate;

    public ChartConfig() {
    }

    public ChartConfig(String text) {
        if (text == null) return;
        for (String part : text.split("\\|")) {
            int at = part.indexOf('^');
            if (at > 0) handle(part.substring(0, at).trim(), part.substring(at + 1).trim());
        }
    }

    /** Sets one command value from its text form; unknown keys are ignored. */
    public void handle(String key, String value) {
        sync();
        if (value != null && (value.isEmpty() || "null".equals(value))) value = null;
        switch (key) {
            case "ct":
                try {
                    setType(value == null ? 0 : Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
                break;
            case "id":
                setIds(value, partnerItemId);
                break;
            case "id2":
                setIds(selfItemId, value);
                break;
            case "date":
                try {
                    setDate(value == null ? null : new Date(Long.parseLong(value)));
                } catch (NumberFormatException ignored) {
                }
                break;
            case "md":
                model = value;
                break;
            case "cat":
                cat = value;
                break;
            default:
                break;
        }
    }

    private void setType(int type) {
        chartType = a = category = params = seenType = type;
    }

    private void setIds(String id, String id2) {
        selfItemId = c = firstId = seenId = id;
        partnerItemId = d = secondId = seenId2 = id2;
    }

    private void setDate(Date time) {
        date = e = chartDate = seenDate = time;
    }

    /** Adopts whichever alias was changed since the last sync. */
    private void sync() {
        int t = a != seenType ? a : chartType != seenType ? chartType : category != seenType ? category : params;
        setType(t);
        String id = pick(seenId, c, selfItemId, firstId);
        String id2 = pick(seenId2, d, partnerItemId, secondId);
        setIds(id, id2);
        Date time = date != seenDate ? date : e != seenDate ? e : chartDate;
        setDate(time);
    }

    private static String pick(String seen, String x, String y, String z) {
        return x != seen ? x : y != seen ? y : z;
    }

    @Override
    public String toString() {
        sync();
        StringBuilder sb = new StringBuilder();
        if (cat != null) sb.append("cat^").append(cat).append('|');
        sb.append("ct^").append(chartType);
        if (selfItemId != null) sb.append("|id^").append(selfItemId);
        if (partnerItemId != null) sb.append("|id2^").append(partnerItemId);
        if (date != null) sb.append("|date^").append(date.getTime());
        if (model != null) sb.append("|md^").append(model);
        return sb.toString();
    }
}
