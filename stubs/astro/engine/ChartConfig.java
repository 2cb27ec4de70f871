// Stand-in for the astrology chart engine's chart command (not served by any registry). The text
// form is "key^value|key^value", e.g. "cat^xp|ct^0|id^<itemId>|id2^<itemId>|date^<millis>|md^general".
package astro.engine;

import java.util.Date;

public class ChartConfig {

    public int chartType;
    public String selfItemId;
    public String partnerItemId;
    public Date date;
    public String model;
    private String cat = "xp";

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
        chartType = type;
    }

    private void setIds(String id, String id2) {
        selfItemId = id;
        partnerItemId = id2;
    }

    private void setDate(Date time) {
        date = time;
    }

    @Override
    public String toString() {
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
