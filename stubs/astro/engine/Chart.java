// Stand-in for the astrology chart engine (not served by any registry): the 25 chart points of
// one moment and place, computed with the approximations stated in Astro.java.
package astro.engine;

import org.json.JSONObject;

final class Chart {

    /** One person's birth data, read from the app's item JSON (Item3.toJson / astrocmd). */
    static final class Birth {
        String name = "", sex = "", itemId = "";
        int year = 2000, month = 1, day = 1, hour = 12, minute;
        /** Hours west of Greenwich, as in the astrocmd string (China is -8). */
        double zone = -8;
        boolean dst;
        double lat = 39.9, lon = 116.4;
        boolean hasPlace;

        double jd() {
            return Astro.julian(year, month, day + (hour + minute / 60.0 + zone - (dst ? 1 : 0)) / 24.0);
        }

        static Birth parse(String json) {
            if (json == null || json.trim().isEmpty()) return null;
            JSONObject o;
            try {
                o = new JSONObject(json);
            } catch (Exception e) {
                return null;
            }
            Birth b = new Birth();
            b.name = o.optString("name", "");
            b.sex = o.optString("sex", "");
            b.itemId = o.optString("itemId", "");
            b.year = (int) o.optDouble("year", b.year);
            b.month = (int) o.optDouble("month", b.month);
            b.day = (int) o.optDouble("day", b.day);
            b.hour = (int) o.optDouble("hour", b.hour);
            b.minute = (int) o.optDouble("minute", b.minute);
            b.zone = o.optDouble("timezone", b.zone);
            b.dst = o.optBoolean("st", false);
            String x = o.optString("x", ""), y = o.optString("y", "");
            String[] t = o.optString("astrocmd", "").trim().split("\\s+");
            if (t.length >= 7 && "-qb".equals(t[0])) {
                try {
                    b.month = Integer.parseInt(t[1]);
                    b.day = Integer.parseInt(t[2]);
                    b.year = Integer.parseInt(t[3]);
                    String[] hm = t[4].split(":");
                    b.hour = Integer.parseInt(hm[0]);
                    b.minute = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
                    b.dst = "DT".equals(t[5]);
                    b.zone = Double.parseDouble(t[6]);
                } catch (Exception ignored) {
                }
                if (t.length >= 9 && (x.isEmpty() || y.isEmpty())) {
                    x = t[7];
                    y = t[8];
                }
            }
            if (!x.isEmpty() && !y.isEmpty() && !"null".equals(x)) {
                try {
                    b.lon = AstroTimeUtil.x2d(x);
                    b.lat = AstroTimeUtil.y2d(y);
                    b.hasPlace = true;
                } catch (Exception ignored) {
                }
            }
            if (b.month < 1 || b.month > 12) b.month = 1;
            if (b.day < 1) b.day = 1;
            return b;
        }
    }

    final double jd, lat, lonE, eps, ramc;
    final boolean wholeSign;
    final double[] lon = new double[Astro.N], blat = new double[Astro.N], speed = new double[Astro.N];
    final double[] cusps = new double[12];

    Chart(double jd, double lat, double lonE, boolean wholeSign) {
        this.jd = jd;
        this.lat = lat;
        this.lonE = lonE;
        this.wholeSign = wholeSign;
        for (int i = 0; i < Astro.N; i++) {
            if (i == 10 || i == 11 || i >= 20) continue;
            double[] p = Astro.body(i, jd);
            lon[i] = p[0];
            blat[i] = p[1];
            speed[i] = i == 12 || i == 13 ? -0.053 : Astro.speed(i, jd);
        }
        eps = Astro.obliquity(jd);
        ramc = Astro.norm(Astro.gmst(jd) + lonE);
        lon[21] = Astro.ascendant(ramc + 180, eps, 90 - Math.abs(lat));
        lon[22] = Astro.ascendant(ramc, eps, 0);
        setAngles(Astro.ascendant(ramc, eps, lat), Astro.midheaven(ramc, eps));
    }

    static Chart of(Birth b, boolean wholeSign) {
        return new Chart(b.jd(), b.lat, b.lon, wholeSign);
    }

    /** Sets the ascendant and midheaven and everything derived from them. */
    void setAngles(double asc, double mc) {
        lon[10] = Astro.norm(asc);
        lon[11] = Astro.norm(mc);
        lon[23] = Astro.norm(asc + 180);
        lon[24] = Astro.norm(mc + 180);
        lon[20] = Astro.norm(asc + lon[1] - lon[0]);
        double first = wholeSign ? Math.floor(lon[10] / 30) * 30 : lon[10];
        for (int i = 0; i < 12; i++) {
            cusps[i] = Astro.norm(first + 30 * i);
        }
    }

    /** House number 1..12 of a longitude in this chart's houses. */
    int house(double l) {
        for (int i = 0; i < 12; i++) {
            double span = Astro.norm(cusps[(i + 1) % 12] - cusps[i]);
            if (Astro.norm(l - cusps[i]) < (span == 0 ? 360 : span)) return i + 1;
        }
        return 1;
    }

    double declination(int i) {
        return Astro.declination(lon[i], blat[i], eps);
    }
}
