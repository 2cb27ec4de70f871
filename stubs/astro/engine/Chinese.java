// Stand-in for the astrology chart engine's Chinese calendar part (not served by any registry).
// Computed, not looked up: the lunar date comes from new moons and the sun's principal terms
// (zhongqi) in China time (a month without a principal term is a leap month), the eight
// characters from the sexagenary day count and the sun's longitude (year from 315 deg, months
// every 30 deg), Zi Wei palaces and main stars from the standard placement rules, the 27 lunar
// mansions (Sukuyo order) from the lunar date, and the life number from digit sums.
package astro.engine;

import java.util.Locale;

final class Chinese {

    static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String ELEMENTS = "木火土金水";
    private static final int[] BRANCH_ELEMENT = {4, 2, 0, 0, 2, 1, 1, 2, 3, 3, 2, 4};
    private static final int[] BRANCH_STEM = {9, 5, 0, 1, 4, 2, 3, 5, 6, 7, 4, 8};
    private static final String[] GODS = {"比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官", "偏印", "正印"};
    private static final String[] GOD_TEXT = {"独立自主，意志坚定", "好胜进取，重视朋友", "温和乐观，享受生活",
            "才华外露，敢于表达", "慷慨机敏，善抓机会", "勤俭踏实，重视积累", "果断有魄力，敢于担当",
            "自律守规，重视名誉", "思维独特，悟性很高", "仁厚宽容，乐于学习"};
    private static final String[] MONTH_CN = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_CN = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String NAYIN = "金火木土金火水土金木水土火木水金火木土金火水土金木水土火木水";
    private static final String[] PALACES = {"命宫", "兄弟", "夫妻", "子女", "财帛", "疾厄", "迁移", "交友", "官禄", "田宅", "福德", "父母"};
    static final String[] MANSIONS = {"角", "亢", "氐", "房", "心", "尾", "箕", "斗", "女", "虚", "危", "室", "壁", "奎",
            "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸"};
    /** Mansion of the first day of each lunar month (Sukuyo rule). */
    private static final int[] MONTH_START = {11, 13, 15, 17, 19, 21, 24, 0, 2, 4, 7, 9};
    private static final String[] MANSION_GROUP = {"和善", "急速", "安重", "刚柔", "毒害", "猛恶", "轻燥"};
    private static final String[][] GROUP_TEXT = {
            {"温和友善，人缘很好", "待人真诚，容易得到帮助", "适合需要沟通协调的工作", "细水长流，稳中有进", "重视陪伴与体贴", "作息规律便能保持活力"},
            {"反应敏捷，行动力强", "说做就做，喜欢挑战", "适合节奏快、变化多的工作", "来得快也去得快，宜多规划", "热烈直接，敢爱敢恨", "注意劳逸结合，避免急躁"},
            {"沉稳可靠，做事有恒心", "踏实厚重，值得信赖", "适合需要耐心与积累的工作", "善于守财，稳步增长", "专一长情，慢热而深情", "体质较稳，注意饮食节制"},
            {"刚柔并济，懂得进退", "外柔内刚，有主见", "适合需要判断力的工作", "收支平衡，懂得取舍", "重视平等与尊重", "注意情绪起伏对身体的影响"},
            {"洞察力强，心思缜密", "敏锐深刻，不轻易表露", "适合研究与分析类工作", "眼光独到，宜稳健投资", "感情浓烈，需要安全感", "注意休息，避免思虑过度"},
            {"勇敢果决，气场强大", "敢闯敢拼，不惧困难", "适合开拓与竞争性的工作", "敢于投入，收益起伏较大", "保护欲强，爱得坦荡", "精力旺盛，注意避免外伤"},
            {"灵动活泼，点子很多", "兴趣广泛，喜欢新鲜", "适合创意与传播类工作", "理财灵活，宜量入为出", "浪漫有趣，需要新鲜感", "注意作息，保持专注"}};
    private static final int[] MANSION_GROUP_OF = {4, 2, 3, 0, 1, 2, 6, 0, 6, 2, 1, 5, 2, 6, 0, 4, 1, 4, 6, 5, 0, 6, 3, 6, 5, 3, 0};
    private static final String[] LIFE_WORDS = {"", "领导者", "协调者", "创造者", "实践者", "自由者", "关怀者", "探索者", "掌控者", "理想者"};
    private static final String[][] LINES = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"1", "4", "7"},
            {"2", "5", "8"}, {"3", "6", "9"}, {"1", "5", "9"}, {"3", "5", "7"}};

    private Chinese() {
    }

    /** Julian day number of a civil date (noon). */
    private static int dayNumber(int y, int m, int d) {
        return (int) Math.floor(Astro.julian(y, m, d) + 0.5);
    }

    /** Start (as a China-time day number) of the lunar month holding China-time day dn. */
    private static int monthStart(int dn) {
        double nm = Astro.newMoonBefore(dn - 0.5 - 8 / 24.0 + 1);
        return (int) Math.floor(nm + 8 / 24.0 + 0.5);
    }

    /** Lunar month number (1..12) of the month starting on day number s; negative for a leap month. */
    private static int monthNumber(int s, int depth) {
        int next = monthStart(s + 35);
        double l1 = Astro.sunLon(s - 0.5 - 8 / 24.0), l2 = Astro.sunLon(next - 0.5 - 8 / 24.0);
        double k = Math.ceil(l1 / 30) * 30;
        if (Astro.norm(k - l1) < Astro.norm(l2 - l1)) {
            int term = (int) Math.round(Astro.norm(k) / 30) % 12;
            return (term + 1) % 12 + 1;
        }
        if (depth > 1) return 1;
        return -Math.abs(monthNumber(monthStart(s - 2), depth + 1));
    }

    /** {lunar year, month 1..12, day 1..30, leap 0/1} of a China-time civil date. */
    static int[] lunar(int y, int m, int d) {
        int dn = dayNumber(y, m, d);
        int s = monthStart(dn);
        int mon = monthNumber(s, 0);
        int month = Math.abs(mon);
        int year = month >= 11 && m <= 6 ? y - 1 : y;
        return new int[]{year, month, dn - s + 1, mon < 0 ? 1 : 0};
    }

    static String lunarText(int[] l) {
        return ganzhi((l[0] - 4 + 6000) % 60) + "年" + (l[3] == 1 ? "闰" : "") + MONTH_CN[l[1] - 1] + "月" + DAY_CN[Math.min(l[2], 30) - 1];
    }

    static String ganzhi(int i) {
        return "" + STEMS.charAt(i % 10) + BRANCHES.charAt(i % 12);
    }

    static int hourBranch(int hour) {
        return ((hour + 1) / 2) % 12;
    }

    /** Sexagenary indexes (0 = 甲子) of year, month, day and hour pillars. */
    static int[] pillars(Chart.Birth b) {
        double sun = Astro.sunLon(b.jd());
        int year = b.year;
        if (b.month <= 2 && sun >= 270 && sun < 315) year--;
        int yi = ((year - 4) % 60 + 60) % 60;
        int mIdx = (int) (Astro.norm(sun - 315) / 30);
        int mStem = (yi % 10 % 5 * 2 + 2 + mIdx) % 10;
        int mBranch = (mIdx + 2) % 12;
        int di = ((dayNumber(b.year, b.month, b.day) + 49) % 60 + 60) % 60;
        int hb = hourBranch(b.hour);
        int hStem = (di % 10 % 5 * 2 + hb) % 10;
        return new int[]{yi, sexagenary(mStem, mBranch), di, sexagenary(hStem, hb)};
    }

    private static int sexagenary(int stem, int branch) {
        for (int i = 0; i < 60; i++) if (i % 10 == stem && i % 12 == branch) return i;
        return 0;
    }

    static String timeLabel(Chart.Birth b) {
        int[] l = lunar(b.year, b.month, b.day);
        return String.format(Locale.US, "公历%d年%d月%d日 %02d:%02d  农历%s %s时", b.year, b.month, b.day, b.hour, b.minute,
                lunarText(l), BRANCHES.charAt(hourBranch(b.hour)));
    }

    private static int god(int dayStem, int stem) {
        int rel = ((stem / 2) - (dayStem / 2) + 5) % 5;
        return rel * 2 + (dayStem % 2 == stem % 2 ? 0 : 1);
    }

    static DocLabel bazi(Chart.Birth b) {
        int[] p = pillars(b);
        int dayStem = p[2] % 10;
        double[] count = new double[5];
        int[] gods = new int[10];
        for (int i = 0; i < 4; i++) {
            int stem = p[i] % 10, branch = p[i] % 12;
            count[stem / 2]++;
            count[BRANCH_ELEMENT[branch]]++;
            if (i != 2) gods[god(dayStem, stem)]++;
            gods[god(dayStem, BRANCH_STEM[branch])]++;
        }
        int me = dayStem / 2;
        double support = count[me] + count[(me + 4) % 5];
        String strength = support >= 4 ? "身强" : "身弱";
        DocLabel doc = new DocLabel();
        DocArray ss = new DocArray();
        for (int g = 0; g < 10; g++) {
            ss.add(new DocLabel().set("name", GODS[g]).set("code", "BZ-SS-" + (g + 1)).set("text", GOD_TEXT[g]).set("value", gods[g]));
        }
        DocLabel ratio = new DocLabel();
        // x0..x4 in the order 金 木 水 火 土.
        int[] order = {3, 0, 4, 1, 2};
        for (int i = 0; i < 5; i++) ratio.set("x" + i, count[order[i]] * 100.0 / 8);
        int most = 0, least = 0;
        for (int i = 1; i < 5; i++) {
            if (count[i] > count[most]) most = i;
            if (count[i] < count[least]) least = i;
        }
        String pillarsText = ganzhi(p[0]) + " " + ganzhi(p[1]) + " " + ganzhi(p[2]) + " " + ganzhi(p[3]);
        doc.set("pillars", pillarsText);
        doc.set("ssinfo", ss);
        doc.set("ratio", ratio);
        doc.set("comment", "【" + STEMS.charAt(dayStem) + ELEMENTS.charAt(me) + "】『" + strength + "』");
        doc.set("label", "八字" + pillarsText + "，日主" + STEMS.charAt(dayStem) + ELEMENTS.charAt(me) + "，" + strength
                + "；五行" + ELEMENTS.charAt(most) + "最旺" + (count[least] == 0 ? "，缺" : "，" + ELEMENTS.charAt(least) + "最弱")
                + (count[least] == 0 ? String.valueOf(ELEMENTS.charAt(least)) : "") + "。");
        doc.set("timeLabel", timeLabel(b));
        return doc;
    }

    static String baziPro(Chart.Birth b) {
        int[] p = pillars(b);
        int dayStem = p[2] % 10;
        String[] heads = {"年柱", "月柱", "日柱", "时柱"};
        StringBuilder sb = new StringBuilder("<html><body><p>").append(timeLabel(b)).append("</p><table border='1'><tr><th></th>");
        for (String h : heads) sb.append("<th>").append(h).append("</th>");
        sb.append("</tr><tr><td>十神</td>");
        for (int i = 0; i < 4; i++) sb.append("<td>").append(i == 2 ? "日主" : GODS[god(dayStem, p[i] % 10)]).append("</td>");
        sb.append("</tr><tr><td>天干</td>");
        for (int i = 0; i < 4; i++) sb.append("<td>").append(STEMS.charAt(p[i] % 10)).append("</td>");
        sb.append("</tr><tr><td>地支</td>");
        for (int i = 0; i < 4; i++) sb.append("<td>").append(BRANCHES.charAt(p[i] % 12)).append("</td>");
        sb.append("</tr><tr><td>藏干</td>");
        for (int i = 0; i < 4; i++) {
            int s = BRANCH_STEM[p[i] % 12];
            sb.append("<td>").append(STEMS.charAt(s)).append(GODS[god(dayStem, s)]).append("</td>");
        }
        sb.append("</tr><tr><td>纳音</td>");
        for (int i = 0; i < 4; i++) sb.append("<td>").append(NAYIN.charAt(p[i] / 2)).append("</td>");
        return sb.append("</tr></table></body></html>").toString();
    }

    /** Branch of each palace (index 0 = 命宫) and the main stars in each branch. */
    private static String[] ziweiStars(Chart.Birth b, int[] palaceBranch, int[] stemOf) {
        int[] l = lunar(b.year, b.month, b.day);
        int hb = hourBranch(b.hour);
        int ming = ((2 + l[1] - 1 - hb) % 12 + 12) % 12;
        int yearStem = ((l[0] - 4) % 10 + 10) % 10;
        int yin = (yearStem % 5 * 2 + 2) % 10;
        for (int br = 0; br < 12; br++) stemOf[br] = (yin + (br - 2 + 12) % 12) % 10;
        for (int i = 0; i < 12; i++) palaceBranch[i] = ((ming - i) % 12 + 12) % 12;
        char nayin = NAYIN.charAt(sexagenary(stemOf[ming], ming) / 2);
        int ju = "水木金土火".indexOf(nayin) + 2;
        int day = l[2], x = 0;
        while ((day + x) % ju != 0) x++;
        int q = (day + x) / ju;
        int zw = ((2 + q - 1 + (x % 2 == 1 ? -x : x)) % 12 + 12) % 12;
        int tf = ((4 - zw) % 12 + 12) % 12;
        String[] at = new String[12];
        java.util.Arrays.fill(at, "");
        String[] zs = {"紫微", "天机", "", "太阳", "武曲", "天同", "", "", "廉贞"};
        for (int i = 0; i < zs.length; i++) if (!zs[i].isEmpty()) at[((zw - i) % 12 + 12) % 12] += zs[i] + " ";
        String[] fs = {"天府", "太阴", "贪狼", "巨门", "天相", "天梁", "七杀", "", "", "", "破军"};
        for (int i = 0; i < fs.length; i++) if (!fs[i].isEmpty()) at[(tf + i) % 12] += fs[i] + " ";
        for (int i = 0; i < 12; i++) at[i] = at[i].trim();
        return at;
    }

    static DocLabel ziwei(Chart.Birth b) {
        int[] pb = new int[12], stems = new int[12];
        String[] stars = ziweiStars(b, pb, stems);
        DocArray list = new DocArray();
        for (int i = 0; i < 12; i++) {
            String s = stars[pb[i]];
            list.add(new DocLabel().set("cat", PALACES[i]).set("zt", s.isEmpty() ? "空宫" : s)
                    .set("code", "ZW-" + (i + 1) + "-" + (s.isEmpty() ? "0" : s.split(" ")[0])));
        }
        String main = stars[pb[0]].isEmpty() ? stars[pb[6]] : stars[pb[0]];
        String head = main.isEmpty() ? "命无正曜" : main.split(" ")[0] + "坐命";
        DocLabel gj = new DocLabel().set("name", head)
                .set("summary", "命宫在" + STEMS.charAt(stems[pb[0]]) + BRANCHES.charAt(pb[0]) + "，"
                        + (stars[pb[0]].isEmpty() ? "借对宫" + (main.isEmpty() ? "" : main) + "主事" : "主星" + stars[pb[0]]) + "。");
        return new DocLabel().set("gj", gj).set("list", list).set("timeLabel", timeLabel(b));
    }

    static String ziweiPro(Chart.Birth b) {
        int[] pb = new int[12], stems = new int[12];
        String[] stars = ziweiStars(b, pb, stems);
        String[] names = new String[12];
        for (int i = 0; i < 12; i++) names[pb[i]] = PALACES[i];
        // The usual 4x4 board: branches 巳午未申 on top, 亥戌酉申 down the right side.
        int[][] grid = {{5, 6, 7, 8}, {4, -1, -1, 9}, {3, -1, -1, 10}, {2, 1, 0, 11}};
        StringBuilder sb = new StringBuilder("<html><body><p>").append(timeLabel(b)).append("</p><table border='1'>");
        for (int[] row : grid) {
            sb.append("<tr>");
            for (int br : row) {
                if (br < 0) {
                    sb.append("<td></td>");
                } else {
                    sb.append("<td>").append(names[br]).append("<br/>").append(STEMS.charAt(stems[br])).append(BRANCHES.charAt(br))
                            .append("<br/>").append(stars[br].isEmpty() ? "空宫" : stars[br]).append("</td>");
                }
            }
            sb.append("</tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    static DocLabel x27(Chart.Birth b) {
        int[] l = lunar(b.year, b.month, b.day);
        int idx = (MONTH_START[l[1] - 1] + l[2] - 1) % 27;
        int g = MANSION_GROUP_OF[idx];
        String[] t = GROUP_TEXT[g];
        String name = MANSIONS[idx] + "宿";
        String code = "X27-" + (idx + 1) + "-";
        return new DocLabel().set("row", (double) (idx * 12 / 27 + 1))
                .set("result", new DocLabel().set("bd1", DocArray.of((double) l[1], (double) l[2])))
                .set("name", name).set("summary", name + "属" + MANSION_GROUP[g] + "宿，" + t[0] + "。")
                .set("basic", "农历" + MONTH_CN[l[1] - 1] + "月" + DAY_CN[l[2] - 1] + "生，本命宿为" + name + "。" + t[1] + "。")
                .set("life", t[1]).set("lifeCode", code + "1")
                .set("character", t[0]).set("characterCode", code + "2")
                .set("work", t[2]).set("workCode", code + "3")
                .set("money", t[3]).set("moneyCode", code + "4")
                .set("love", t[4]).set("loveCode", code + "5")
                .set("health", t[5]).set("healthCode", code + "6")
                .set("timeLabel", timeLabel(b));
    }

    private static int digitSum(int n) {
        int s = 0;
        for (; n > 0; n /= 10) s += n % 10;
        return s;
    }

    private static int reduce(int n) {
        while (n > 9) n = digitSum(n);
        return n;
    }

    static DocLabel lifeNumber(Chart.Birth b) {
        String date = String.format(Locale.US, "%04d%02d%02d", b.year, b.month, b.day);
        int sum = 0;
        int[] count = new int[10];
        for (char ch : date.toCharArray()) {
            sum += ch - '0';
            count[ch - '0']++;
        }
        int ln = reduce(sum);
        DocArray tfn = new DocArray();
        for (char ch : String.valueOf(sum).toCharArray()) {
            tfn.add((double) (ch - '0'));
            count[ch - '0']++;
        }
        count[ln]++;
        DocArray xtn = new DocArray(), kqn = new DocArray(), qn = new DocArray(), xn = new DocArray();
        for (char ch : String.valueOf(b.day).toCharArray()) {
            if (ch != '0' && !xtn.contains((double) (ch - '0'))) xtn.add((double) (ch - '0'));
        }
        for (int dgt = 1; dgt <= 9; dgt++) {
            if (count[dgt] == 0) kqn.add((double) dgt);
            else qn.add(DocArray.of((double) dgt, (double) count[dgt]));
        }
        for (String[] line : LINES) {
            if (count[line[0].charAt(0) - '0'] > 0 && count[line[1].charAt(0) - '0'] > 0 && count[line[2].charAt(0) - '0'] > 0) {
                xn.add(line[0] + "-" + line[1] + "-" + line[2]);
            }
        }
        int bdn = reduce(b.day);
        return new DocLabel().set("id", "LN-" + ln).set("ln", (double) ln).set("bq", LIFE_WORDS[ln])
                .set("xtn", xtn).set("tfn", tfn).set("bdn", (double) bdn).set("kqn", kqn).set("qn", qn).set("xn", xn)
                .set("bd", DocArray.of((double) b.month, (double) b.day, (double) bdn))
                .set("xzjd", "生命数字" + ln + "·" + LIFE_WORDS[ln] + "，生日数" + bdn + "·" + LIFE_WORDS[bdn])
                .set("titw", "你是天生的" + LIFE_WORDS[ln]);
    }
}
