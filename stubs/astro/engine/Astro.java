// Stand-in for the astrology chart engine's ephemeris (the engine is not served by any registry).
// Approximations: planets Mercury..Pluto from JPL's Keplerian mean elements (valid 1800-2050,
// arc-minute level), Chiron/Ceres/Pallas/Juno/Vesta from fixed osculating elements (no
// perturbations, up to a degree or two off), the Moon from the main terms of Meeus ch. 47
// (about 0.1 deg), mean lunar node and mean Lilith, precession added as a constant rate, no
// nutation, aberration or light time, UT taken as TT. Houses: Whole Sign when asked for, every
// other system is drawn as Equal houses from the computed ascendant.
package astro.engine;

final class Astro {

    static final double D2R = Math.PI / 180;
    static final int N = 25;
    /** Body codes, in the order of the chart letters a..y. */
    static final String[] CODES = {"Sun", "Moon", "Merc", "Venu", "Mars", "Jupi", "Satu", "Uran", "Nept", "Plut",
            "Asc", "Top", "Node", "Sout", "Chir", "Cere", "Pall", "Juno", "Vest", "Lili", "Fort", "Vert", "East", "Dec", "Bot"};
    static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
            "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    static final String[] SIGN_ABBR = {"Ari", "Tau", "Gem", "Can", "Leo", "Vir", "Lib", "Sco", "Sag", "Cap", "Aqu", "Pis"};
    static final String[] SIGN_CN = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String SIGN_SHORT = "羊牛双蟹狮处秤蝎射摩瓶鱼";
    static final String[] LABELS = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王", "海王", "冥王",
            "上升", "天顶", "北交", "南交", "凯龙", "谷神", "智神", "婚神", "灶神", "莉莉斯", "福点", "宿命", "东方", "下降", "天底"};

    // JPL approximate elements: a, e, I, L, long. perihelion, node, then their rates per century.
    private static final double[][] EL = {
            {0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
                    0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081},
            {0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
                    0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418},
            {1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
                    0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0},
            {1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
                    0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343},
            {5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
                    -0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106},
            {9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
                    -0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794},
            {19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503,
                    -0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589},
            {30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574,
                    0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664},
            {39.48211675, 0.24882730, 17.14001206, 238.92903833, 224.06891629, 110.30393684,
                    -0.00031596, 0.00005170, 0.00004818, 145.20780515, -0.04062942, -0.01183482}};
    // Minor bodies: a, e, i, node, arg. perihelion, mean anomaly, daily motion, epoch (JD).
    private static final double[][] MINOR = {
            {13.6051, 0.37934388, 6.94156649, 209.39667026, 339.14201384, 27.99722097, 0.01964051, 2451545.0},
            {2.76568253, 0.07985682, 10.58670363, 80.40822338, 73.18422156, 185.98044886, 0.21428934, 2454061.5},
            {2.77231300, 0.22964353, 34.84614003, 173.19779913, 310.26563789, 352.96028564, 0.21351995, 2451545.0},
            {2.66803000, 0.25844347, 12.96742544, 170.17258553, 248.03172434, 240.26864657, 0.22616053, 2451545.0},
            {2.36154000, 0.09002245, 7.13393583, 103.95143708, 149.58666796, 341.02383438, 0.27158921, 2451545.0}};

    private Astro() {
    }

    static double norm(double a) {
        a %= 360;
        return a < 0 ? a + 360 : a;
    }

    /** a - b folded into -180..180. */
    static double diff(double a, double b) {
        double d = norm(a - b);
        return d > 180 ? d - 360 : d;
    }

    static double sin(double deg) {
        return Math.sin(deg * D2R);
    }

    static double cos(double deg) {
        return Math.cos(deg * D2R);
    }

    /** Julian day of a Gregorian date; day may carry the UT fraction. */
    static double julian(int y, int m, double d) {
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }

    /** Julian day of a Java time in milliseconds. */
    static double julian(long millis) {
        return 2440587.5 + millis / 86400000.0;
    }

    static long millis(double jd) {
        return Math.round((jd - 2440587.5) * 86400000.0);
    }

    static double centuries(double jd) {
        return (jd - 2451545.0) / 36525.0;
    }

    static double obliquity(double jd) {
        return 23.439291 - 0.0130042 * centuries(jd);
    }

    /** Greenwich mean sidereal time in degrees. */
    static double gmst(double jd) {
        double t = centuries(jd);
        return norm(280.46061837 + 360.98564736629 * (jd - 2451545.0) + 0.000387933 * t * t);
    }

    private static double[] orbit(double a, double e, double inc, double node, double w, double m) {
        double mr = norm(m) * D2R;
        double ea = mr + e * Math.sin(mr);
        for (int k = 0; k < 30; k++) {
            double de = (ea - e * Math.sin(ea) - mr) / (1 - e * Math.cos(ea));
            ea -= de;
            if (Math.abs(de) < 1e-12) break;
        }
        double xp = a * (Math.cos(ea) - e);
        double yp = a * Math.sqrt(1 - e * e) * Math.sin(ea);
        double cw = cos(w), sw = sin(w), cn = cos(node), sn = sin(node), ci = cos(inc), si = sin(inc);
        return new double[]{(cw * cn - sw * sn * ci) * xp + (-sw * cn - cw * sn * ci) * yp,
                (cw * sn + sw * cn * ci) * xp + (-sw * sn + cw * cn * ci) * yp,
                (sw * si) * xp + (cw * si) * yp};
    }

    /** Heliocentric J2000 ecliptic position: k 0..8 = Mercury, Venus, Earth, Mars .. Pluto. */
    private static double[] helio(int k, double t) {
        double[] p = EL[k];
        double node = p[5] + p[11] * t;
        double peri = p[4] + p[10] * t;
        return orbit(p[0] + p[6] * t, p[1] + p[7] * t, p[2] + p[8] * t, node, peri - node, p[3] + p[9] * t - peri);
    }

    private static double[] minor(int k, double jd) {
        double[] p = MINOR[k];
        return orbit(p[0], p[1], p[2], p[3], p[4], p[5] + p[6] * (jd - p[7]));
    }

    private static double[] geo(double[] body, double[] earth, double t) {
        double x = body[0] - earth[0], y = body[1] - earth[1], z = body[2] - earth[2];
        double lon = Math.atan2(y, x) / D2R + 1.396971 * t;
        return new double[]{norm(lon), Math.atan2(z, Math.sqrt(x * x + y * y)) / D2R};
    }

    private static double[] moon(double jd) {
        double t = centuries(jd);
        double l = 218.3164477 + 481267.88123421 * t;
        double d = 297.8501921 + 445267.1114034 * t;
        double m = 357.5291092 + 35999.0502909 * t;
        double mp = 134.9633964 + 477198.8675055 * t;
        double f = 93.2720950 + 483202.0175233 * t;
        double lon = l + 6.288774 * sin(mp) + 1.274027 * sin(2 * d - mp) + 0.658314 * sin(2 * d)
                + 0.213618 * sin(2 * mp) - 0.185116 * sin(m) - 0.114332 * sin(2 * f)
                + 0.058793 * sin(2 * d - 2 * mp) + 0.057066 * sin(2 * d - m - mp) + 0.053322 * sin(2 * d + mp)
                + 0.045758 * sin(2 * d - m) - 0.040923 * sin(m - mp) - 0.034720 * sin(d)
                - 0.030383 * sin(m + mp) + 0.015327 * sin(2 * d - 2 * f) - 0.012528 * sin(mp + 2 * f)
                + 0.010980 * sin(mp - 2 * f);
        double lat = 5.128122 * sin(f) + 0.280602 * sin(mp + f) + 0.277693 * sin(mp - f)
                + 0.173237 * sin(2 * d - f) + 0.055413 * sin(2 * d - mp + f) + 0.046271 * sin(2 * d - mp - f);
        return new double[]{norm(lon), lat};
    }

    /**
     * Ecliptic longitude and latitude of a moving body (index into CODES, not the angles 10, 11
     * and 20..24, which depend on the place; see Chart).
     */
    static double[] body(int idx, double jd) {
        double t = centuries(jd);
        switch (idx) {
            case 0: {
                double[] e = helio(2, t);
                return geo(new double[]{0, 0, 0}, e, t);
            }
            case 1:
                return moon(jd);
            case 12:
                return new double[]{norm(125.04452 - 1934.136261 * t), 0};
            case 13:
                return new double[]{norm(305.04452 - 1934.136261 * t), 0};
            case 19:
                return new double[]{norm(83.3532465 + 4069.0137287 * t + 180), 0};
            default:
                break;
        }
        double[] e = helio(2, t);
        if (idx >= 2 && idx <= 9) {
            int k = idx == 2 ? 0 : idx == 3 ? 1 : idx - 1;
            return geo(helio(k, t), e, t);
        }
        if (idx >= 14 && idx <= 18) {
            return geo(minor(idx - 14, jd), e, t);
        }
        return new double[]{0, 0};
    }

    static double lon(int idx, double jd) {
        return body(idx, jd)[0];
    }

    static double sunLon(double jd) {
        return lon(0, jd);
    }

    /** Daily motion in degrees (negative when retrograde). */
    static double speed(int idx, double jd) {
        return diff(lon(idx, jd + 0.5), lon(idx, jd - 0.5));
    }

    static double ascendant(double ramc, double eps, double lat) {
        return norm(Math.atan2(cos(ramc), -(sin(ramc) * cos(eps) + Math.tan(lat * D2R) * sin(eps))) / D2R);
    }

    static double midheaven(double ramc, double eps) {
        return norm(Math.atan2(sin(ramc), cos(ramc) * cos(eps)) / D2R);
    }

    static double declination(double lon, double lat, double eps) {
        return Math.asin(sin(lat) * cos(eps) + cos(lat) * sin(eps) * sin(lon)) / D2R;
    }

    static double rightAscension(double lon, double lat, double eps) {
        return norm(Math.atan2(sin(lon) * cos(eps) - Math.tan(lat * D2R) * sin(eps), cos(lon)) / D2R);
    }

    /** First time at or after start (within span days) when body idx reaches longitude target. */
    static double findLongitude(int idx, double target, double start, double span) {
        double step = idx == 1 ? 0.25 : 1;
        double prev = diff(lon(idx, start), target);
        for (double t = start + step; t <= start + span; t += step) {
            double cur = diff(lon(idx, t), target);
            if (prev <= 0 && cur >= 0 && cur - prev < 90) {
                double lo = t - step, hi = t;
                for (int k = 0; k < 40; k++) {
                    double mid = (lo + hi) / 2;
                    if (diff(lon(idx, mid), target) < 0) lo = mid;
                    else hi = mid;
                }
                return (lo + hi) / 2;
            }
            prev = cur;
        }
        return start;
    }

    /** Time of the last new moon at or before jd. */
    static double newMoonBefore(double jd) {
        double t = conjunction(jd - norm(lon(1, jd) - sunLon(jd)) / 12.1907);
        return t > jd + 1e-6 ? conjunction(t - 29.5306) : t;
    }

    private static double conjunction(double t) {
        for (int k = 0; k < 6; k++) {
            t -= diff(lon(1, t), sunLon(t)) / 12.1907;
        }
        return t;
    }

    static int signOf(double lon) {
        return (int) (norm(lon) / 30) % 12;
    }
}
